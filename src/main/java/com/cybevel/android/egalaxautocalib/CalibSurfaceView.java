/*
 * Full-screen surface for 25-point calibration that owns the paints and a DrawThread. Drawing
 * requests from Calib25PtsHandler go to the thread's offscreen bitmap, and the thread copies that
 * bitmap to the surface. The thread starts when the surface is created and is stopped and joined
 * when the surface is destroyed. A terminated thread is replaced, because a Java thread cannot be
 * started twice.
 */
package com.cybevel.android.egalaxautocalib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public final class CalibSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private Handler handler = new Handler();
    private Runnable checkRunnable = new StateCheckRunnable(this);
    private Long startTime;

    final Calib25Pts calib;
    Paint strokePaint = new Paint();
    Paint textPaint;
	DrawThread drawThread;
	
	public CalibSurfaceView(Calib25Pts c, Context context) {
		super(context);
		calib = c;
	
		// initialize painter for drawing
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeWidth(2);
		strokePaint.setColor(Color.BLUE);

		// initialize painter for message
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.BLACK);
		textPaint.setStrokeWidth(1);
		textPaint.setTextAlign(Paint.Align.CENTER);
		// Text size scales with screen width; for example, a width of 1200 gives a size of 40.
		textPaint.setTextSize(Calib25Pts.screenWidth / 30);
		
		SurfaceHolder holder = getHolder();
		holder.addCallback( this );
		drawThread = new DrawThread(this, holder);
		setFocusable(true);
	}
	
	public final void showWriting() {
		DrawThread.drawWritingMessage(drawThread);
	}
	
	public final void drawTarget() {
        // Draws the target at the point selected by calib.pointIndex, so the index must be updated
        // before this call.
        drawThread.drawTarget(calib.calibPoints[calib.pointIndex].x, calib.calibPoints[calib.pointIndex].y);
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// not needed
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {	
		// The new thread also gets a new bitmap and canvas, replacing the ones released in
		// surfaceDestroyed.
		if (drawThread.getState()==Thread.State.TERMINATED) {
			drawThread = null; 
			drawThread = new DrawThread(this, holder);
        }
		drawThread.setRunning(true);
		drawThread.setPriority(Thread.MAX_PRIORITY);
        drawThread.start();
        startTime = System.currentTimeMillis();
        
        // Removing before posting keeps at most one check pending, even when the surface is
        // created repeatedly.
        handler.removeCallbacks(checkRunnable);
        handler.postDelayed(checkRunnable, 500);
  	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {	
		boolean retry = true;
        this.drawThread.setRunning(false);
        // join is retried after each interruption until the draw thread has ended, so the buffers
        // are released only once the thread no longer uses them.
        while (retry) {
            try {
            	this.drawThread.join();
            	this.drawThread.buffer = null;
            	this.drawThread.paint = null;
            	this.drawThread.canvas = null;
            	retry = false;
            } catch (InterruptedException e) {
            	Log.d("Calib25Pts", "Thread join Exception: " + e);
            }
        }	
	}
}
