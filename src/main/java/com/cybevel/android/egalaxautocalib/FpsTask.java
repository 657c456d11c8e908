/*
 * Once a second on the view's Handler, this task builds a line of sample counts for pointers 0 to
 * 4 and resets them. It draws the line over the title rectangle when the render thread is running,
 * then reposts itself.
 */
package com.cybevel.android.egalaxautocalib;

final class FpsTask implements Runnable
{
	final CalibrationView view;

	FpsTask( CalibrationView v )
	{
		this.view = v;
	}
	
	@Override
	public final void run() 
	{
		String s = "FPS:";
		
		for ( int i = 0; i < 5; ++i )
		{
		  s += "  (" + i + ") " + view.pointerMoves[ i ];
		  view.pointerMoves[ i ] = 0;
		}

		// Update FPS text
		if ( view.renderThread.getState() == Thread.State.RUNNABLE ) 
		{
			view.renderThread.bufferCanvas.drawRect( view.renderThread.calibView.activity.titleRect, view.renderThread.calibView.fpsBackgroundPaint );
			view.renderThread.bufferCanvas.drawText( s, view.renderThread.calibView.activity.titleRect.left, 
					        (view.renderThread.calibView.activity.titleRect.top + view.renderThread.calibView.activity.titleRect.bottom * 3.0F ) / 4.0F, 
					        view.renderThread.calibView.infoPaint );			
			view.renderThread.dirty = true;
		}
		
		view.handler.postDelayed( this, 1000 );
	}
}
