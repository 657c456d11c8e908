/*
 * Renders the nine-point calibration screen into an off-screen bitmap the size of the screen and,
 * in its own loop, copies that bitmap to the surface whenever the dirty flag is set. Other threads
 * draw the prompt, targets or writing message into the bitmap and set the flag. running controls
 * the loop, and buffer, bitmapPaint and canvas are public so the view can release them after
 * joining.
 */
package com.cybevel.android.egalaxautocalib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.SurfaceHolder;

final class		Calib9PtsDrawThread extends Thread
{
    final Calib9PtsView view;
    public Bitmap	buffer;
    public Paint	bitmapPaint;
    public Canvas	canvas;
    private 		volatile boolean running=false;
    /**
     * Set by each drawing call and cleared by run just before each copy to the surface, so a
     * drawing made during the copy is copied again.
     */
    volatile boolean dirty = false;
    private 		SurfaceHolder holder;
    
    public Calib9PtsDrawThread(Calib9PtsView sv, SurfaceHolder _holder)
    {
        super();
        this.view = sv;
        holder = _holder;
        buffer = Bitmap.createBitmap(Calib9Pts.screenWidth, Calib9Pts.screenHeight, Bitmap.Config.ARGB_8888);
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        canvas = new Canvas(buffer);
	}

	/**
	 * Erases the whole buffer to white first, so any earlier target disappears; callers pass the
	 * canvas field, which draws into buffer.
	 */
	void drawMessage(Canvas canvas,boolean writing)
	{
		//clear canvas
		buffer.eraseColor(Color.WHITE);
		
		if(writing)
		{
			// Draws all 21 characters centred horizontally at mid-screen, with the y value as the
			// text baseline.
			canvas.drawText("Writing parameters...",0,21,Calib9Pts.screenWidth/2,Calib9Pts.screenHeight/2,view.textPaint);
		}
		else
		{
			canvas.drawText("Please touch each target.",0,25,Calib9Pts.screenWidth/2,Calib9Pts.screenHeight/2,view.textPaint);
		}
		dirty = true;
	}
	
	/**
	 * Clears the buffer, then draws a radius-40 circle with four 40-pixel ticks centred on its
	 * edges; e.g. at (100, 200) the circle spans 60–140 by 160–240 and the left tick runs from x
	 * 40 to 80 at y 200.
	 */
	public final void drawTarget(float x,float y)
	{
		drawMessage(canvas,false);
		float offset = 40;
		RectF rectF = new RectF();
		rectF.set(x-offset, y-offset, x+offset, y+offset);
		canvas.drawOval(rectF, view.strokePaint);
		canvas.drawLine(rectF.left-offset/2, (rectF.top+rectF.bottom)/2, rectF.left+offset/2, (rectF.top+rectF.bottom)/2, view.strokePaint);
		canvas.drawLine(rectF.right-offset/2, (rectF.top+rectF.bottom)/2, rectF.right+offset/2, (rectF.top+rectF.bottom)/2, view.strokePaint);
		canvas.drawLine((rectF.left+rectF.right)/2, rectF.top-offset/2, (rectF.left+rectF.right)/2, rectF.top+offset/2, view.strokePaint);
		canvas.drawLine((rectF.left+rectF.right)/2, rectF.bottom-offset/2, (rectF.left+rectF.right)/2, rectF.bottom+offset/2, view.strokePaint);
		
		// Small radius-2 circle marks the exact touch point.
		rectF.set(x-2, y-2, x+2, y+2);
		canvas.drawOval(rectF, view.strokePaint);
		dirty = true;
	}

	public final void setRunning(boolean run)
	{
		// Also redraws the prompt, so setRunning(false) clears any target from the buffer too.
		running = run;
		drawMessage(canvas,false);
		dirty = true;
	}

    @Override
    public final void run()
    {
    	while(running)
		{
			if(dirty)
			{
				dirty = false;
				// lockCanvas can return null when no surface is available; that frame is dropped,
				// so only the next drawing call shows anything.
				Canvas canvas = holder.lockCanvas(null);
				if(canvas != null)
				{
					canvas.drawBitmap(buffer,0,0,bitmapPaint);
					holder.unlockCanvasAndPost(canvas);
				}
			}
			else
				Thread.yield();
        }
    }
}
