/*
 * Runs half a second after surface creation and reads pointIndex only while the draw thread is
 * runnable.
 */
package com.cybevel.android.egalaxautocalib;

final class StateCheckRunnable implements Runnable {
    final CalibSurfaceView view;
    
    StateCheckRunnable(CalibSurfaceView c) {
		view = c;
	}
	
	@Override
	public final void run() {
		if (view.drawThread.getState()==Thread.State.RUNNABLE) {
			int index = view.calib.pointIndex;
		}
	}
}
