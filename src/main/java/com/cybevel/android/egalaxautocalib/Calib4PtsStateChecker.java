/*
 * Posted by the view 500 ms after surface creation; reads pointIndex while the draw thread is
 * RUNNABLE.
 */
package com.cybevel.android.egalaxautocalib;

final class		Calib4PtsStateChecker implements Runnable
{
    final Calib4PtsView view;

    Calib4PtsStateChecker(Calib4PtsView v)
    {
        view = v;
    }

    @Override
    public final void run()
    {
		if( view.drawThread.getState() == Thread.State.RUNNABLE )
		{
			int index = view.calib.pointIndex;
		}
    }
}
