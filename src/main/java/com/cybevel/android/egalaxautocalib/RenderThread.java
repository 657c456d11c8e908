/*
 * Keeps a screen-sized off-screen bitmap that touch and FPS code draw into, each setting dirty;
 * the loop copies the bitmap to the SurfaceView whenever dirty is set and yields otherwise.
 * drawFrame repaints the background, the two button labels for the current test mode and an 8 by 8
 * grid. setRunning(true) must come before start, so the first frame exists and the loop is
 * enabled.
 */
package com.cybevel.android.egalaxautocalib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceHolder;

final class RenderThread extends Thread
{

	final CalibrationView calibView;
	
    private SurfaceHolder holder;
    private volatile boolean running = false;
    /**
     * Used by this thread and by the UI-thread drawing calls; surfaceDestroyed nulls these after
     * join.
     */
    public Bitmap buffer;
    public Canvas bufferCanvas;
    public Paint bitmapPaint;
    volatile boolean dirty = false;

    public RenderThread( CalibrationView view, SurfaceHolder holder ) 
    {
        super();
        this.calibView = view;
        this.holder = holder;
        buffer = Bitmap.createBitmap( DrawTest.screenWidth, DrawTest.screenHeight, Bitmap.Config.ARGB_8888 );
        bitmapPaint = new Paint( Paint.DITHER_FLAG );
        bufferCanvas = new Canvas( buffer );
    }
    
    private void drawFrame( Canvas canvas ) 
    {
    	// Clear pattern canvas
        buffer.eraseColor( Color.rgb( 0x38, 0xBF, 0xC7 ) );
        
        // Draw clear button
        if ( DrawTest.testMode == 0 )
        {
            bufferCanvas.drawRect( calibView.activity.leftRect, calibView.buttonPaint );
            // The label baseline is the rectangle's vertical centre plus 13.5 px: top 0 and bottom
            // 100 give (0 + 100 + 27) / 2 = 63.5.
            bufferCanvas.drawText( "Clear", 0, 5, 
            		     (calibView.activity.leftRect.left + calibView.activity.leftRect.right) / 2,
     		        	 (calibView.activity.leftRect.top + calibView.activity.leftRect.bottom + 27) / 2, 
     		        	 calibView.titlePaint );
            
            // Draw back button
            bufferCanvas.drawRect( calibView.activity.rightRect, calibView.buttonPaint );
            bufferCanvas.drawText( "Back", 0, 4, 
   		            	  (calibView.activity.rightRect.left + calibView.activity.rightRect.right) / 2,
    		        	  (calibView.activity.rightRect.top + calibView.activity.rightRect.bottom + 27) / 2, 
    		        	  calibView.titlePaint );        		
        }
        else
        {
			/** Draw retry button */
			bufferCanvas.drawRect( calibView.activity.leftRect, calibView.buttonPaint );
			bufferCanvas.drawText( "Retry", 0, 5, 
					     (calibView.activity.leftRect.left + calibView.activity.leftRect.right) / 2,
					     (calibView.activity.leftRect.top + calibView.activity.leftRect.bottom + 27) / 2, 
					     calibView.titlePaint );
					
			/** Draw save button */
			bufferCanvas.drawRect( calibView.activity.rightRect, calibView.buttonPaint );
			bufferCanvas.drawText( "Save", 0, 4, 
					     (calibView.activity.rightRect.left + calibView.activity.rightRect.right) / 2,
					     (calibView.activity.rightRect.top + calibView.activity.rightRect.bottom + 27) / 2, 
					     calibView.titlePaint );        	
        }

        dirty = true;
        
        // Draw grid lines dividing the screen into 8x8 cells
		double x = ((double) DrawTest.screenWidth) / 8;
		double y = ((double) DrawTest.screenHeight) / 8;
		int ix, iy;

		// Draws horizontal lines at int(height / 8 × k) for k = 1 to 7; a height of 600 gives 75,
		// 150 and so on up to 525, never the edges.
		for ( iy = (int) y, ix = 1; ix < 8; iy = (int) ( y * (1 + ix ) ), ix++ ) 
		{
			bufferCanvas.drawLine( 0, iy, DrawTest.screenWidth, iy, calibView.gridPaint );
		}
		for ( ix = (int) x, iy = 1; iy < 8; ix = (int) ( x * (1 + iy ) ), iy++ ) 
		{
			bufferCanvas.drawLine( ix, 0, ix, DrawTest.screenHeight, calibView.gridPaint );
		}
		
        dirty = true;        
        // Also copies the buffer onto the given canvas; redraw and setRunning pass the buffer's
        // own canvas here.
        canvas.drawBitmap( buffer, 0, 0, bitmapPaint );
        dirty = true;
    }
    
    public final void redraw()
    {
		drawFrame( bufferCanvas );
		dirty = true;    	
    }
    
    public final void drawStroke( int finger, float x1, float y1, float x2, float y2 )
    {
    	bufferCanvas.drawLine( x1, y1, x2, y2, calibView.pointerPaints[ finger ] );
    	dirty = true;
    }
    
    /**
     * Besides setting the loop flag, this repaints the base frame, so a call with either value
     * wipes any strokes drawn so far.
     */
    public final void setRunning( boolean toRun ) 
    {
        this.running = toRun;    
        drawFrame( bufferCanvas );
        dirty = true;
    }
    
    /**
     * Draws an 8 by 8 px X centred on the point, black for a press and yellow for a release.
     */
    public final void drawCross( boolean pressed, float x, float y )
    {
    	Paint p = calibView.penUpPaint;
    	if ( pressed ) p = calibView.penDownPaint;

    	bufferCanvas.drawLine( x - 4, y  - 4, x + 4, y + 4, p );
    	bufferCanvas.drawLine( x - 4, y + 4, x + 4, y - 4, p );
    	dirty = true;
    }
    
    @Override
    public final void run() 
    {
        Canvas canvas;
        
        while( running ) 
        {
            if ( dirty )
            {
                // Cleared before the copy, so a stroke drawn during the copy is copied again.
                dirty = false;
                // lockCanvas can return null while the surface is unavailable; the copy is then
                // skipped.
                canvas = holder.lockCanvas( null );
                if ( canvas != null ) 
                {
                    canvas.drawBitmap( buffer, 0, 0, bitmapPaint );
                    holder.unlockCanvasAndPost( canvas );
                }
            }
            else Thread.yield();
        }
    }
   
}
