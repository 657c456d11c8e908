/*
 * Renders the calibration screen for CalibSurfaceView. The drawing methods paint into an
 * offscreen, screen-sized bitmap and set needsRedraw. The run loop copies that bitmap to the
 * surface whenever the flag is set, and it keeps looping while running, which setRunning controls,
 * is true.
 */
package com.cybevel.android.egalaxautocalib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.SurfaceHolder;

final class DrawThread extends Thread {
    private SurfaceHolder holder;
    private volatile boolean running = false;
    volatile boolean needsRedraw = false;

    public Bitmap buffer;
    public Paint paint;
    public Canvas canvas;
    final CalibSurfaceView view;

    public DrawThread(CalibSurfaceView c, SurfaceHolder surfaceHolder) {
		super();
		view = c;   
        holder = surfaceHolder;
        buffer = Bitmap.createBitmap(Calib25Pts.screenWidth, Calib25Pts.screenHeight, Bitmap.Config.ARGB_8888);
        paint = new Paint(Paint.DITHER_FLAG);
        canvas = new Canvas(buffer); 
	}

	private void drawMessage(Canvas canvas, boolean isWriting) {
        // Clear canvas
        buffer.eraseColor(Color.WHITE);
        if (isWriting)
        	canvas.drawText("Writing parameters...", 0, 21, Calib25Pts.screenWidth / 2, Calib25Pts.screenHeight / 2, view.textPaint);
        else
        	canvas.drawText("Please touch each target.", 0, 25, Calib25Pts.screenWidth / 2, Calib25Pts.screenHeight / 2, view.textPaint);
        needsRedraw = true;
	}

	// Shows the "writing parameters" message on the buffer
	static void drawWritingMessage(DrawThread thread) {
		thread.drawMessage(thread.canvas, true);
		thread.needsRedraw = true;
	}
	
	public final void drawTarget(float x, float y) {
		drawMessage(canvas, false);

		// Draw outer circle and cross of target
		RectF oval = new RectF(x-40, y-40, x+40, y+40);
		canvas.drawOval(oval, view.strokePaint);
		canvas.drawLine(oval.left - 20, (oval.top + oval.bottom) / 2, oval.left + 20, (oval.top + oval.bottom)/2, view.strokePaint);
		canvas.drawLine(oval.right - 20, (oval.top + oval.bottom) / 2, oval.right + 20, (oval.top + oval.bottom)/2, view.strokePaint);
		canvas.drawLine((oval.left + oval.right)/2, oval.top - 20, (oval.left + oval.right)/2, oval.top + 20, view.strokePaint);
		canvas.drawLine((oval.left + oval.right)/2, oval.bottom - 20, (oval.left + oval.right)/2, oval.bottom + 20, view.strokePaint);
		// Draw inner circle of target
		oval.set(x-2, y-2, x+2, y+2);
		canvas.drawOval(oval, view.strokePaint);

		needsRedraw = true;
	}
	
	/**
	 * Besides setting the flag, this clears the bitmap to the prompt, so a target drawn before the
	 * thread starts or stops is erased.
	 */
	public final void setRunning(boolean r)  {
        running = r;
        drawMessage(canvas, false);
        needsRedraw = true;
    }

	@Override
    public final void run() {
        Canvas usedCanvas;
        while (running) {
            if (needsRedraw) {
                // Cleared before the copy, so a drawing made during the copy is copied again.
                needsRedraw = false;
                usedCanvas = null;
                try {
                    // lockCanvas can return null when the surface is not ready; the finally block
                    // posts only a canvas that was actually locked.
                    usedCanvas = holder.lockCanvas(null);
                    if (usedCanvas != null)
                    {
                        usedCanvas.drawBitmap(buffer, 0, 0, paint);
                    }
                } finally {
                    if (usedCanvas != null) {
                        holder.unlockCanvasAndPost(usedCanvas);
                    }
                }
            } else {
                Thread.yield();
            }
        }
    }
}
