/*
 * Posted by the view 500 ms after surface creation; reads pointIndex while the draw thread is
 * RUNNABLE.
 */
package com.cybevel.android.egalaxautocalib;

final class		Calib9PtsStateChecker implements Runnable
{
    final Calib9PtsView view;

    Calib9PtsStateChecker(Calib9PtsView v)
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
