/*
 * Full-screen surface for nine-point calibration that owns the paints and a separate draw thread,
 * which copies an off-screen buffer to the surface. The handler calls drawTarget and
 * showWritingMessage, which draw into that buffer and mark it dirty. Surface callbacks start the
 * thread when a surface exists and stop and join it when the surface goes away. A state-check
 * runnable is posted half a second after each creation.
 */
package com.cybevel.android.egalaxautocalib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public final class Calib9PtsView extends SurfaceView implements SurfaceHolder.Callback
{
    final  			Calib9Pts			calib;
    private 		Long startTime;        	
    private 		Handler 			handler = new Handler();        	
    Paint strokePaint= new Paint();
    Paint textPaint;
    
    /**
     * Posted from surfaceCreated on this view's own Handler.
     */
    private 		Calib9PtsStateChecker 	checker	 = new Calib9PtsStateChecker(this);      	
    // we draw target in this thread
    Calib9PtsDrawThread drawThread;
    
    public Calib9PtsView(Calib9Pts calib9pts, Context context)
    {
        super(context);
        this.calib = calib9pts;
       	// set paint mode
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeWidth(2);
		strokePaint.setColor(Color.BLUE);
		// text paint
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.BLACK);
        textPaint.setStrokeWidth(1f);
        textPaint.setTextAlign(Paint.Align.CENTER);
		// Text size is a thirtieth of the screen width with integer division, e.g. 1280 gives 42.
		textPaint.setTextSize(Calib9Pts.screenWidth/30);
		// init surface
        SurfaceHolder holder = getHolder();
        // Registers for surface callbacks; the draw thread made next is only started in
        // surfaceCreated, once a surface exists.
        holder.addCallback(this);
        // separate thread that draws to the surface
        drawThread = new Calib9PtsDrawThread(this, holder);
        setFocusable(true);
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder)
    {
    	// A Java Thread cannot be started twice, so a thread that ended after an earlier
    	// surfaceDestroyed is replaced by a new one with a fresh buffer.
    	if( drawThread.getState() == Thread.State.TERMINATED )
		{
			drawThread = null;
			drawThread = new Calib9PtsDrawThread(this, holder);
		}
		
    	// running must be true before start or the run loop exits at once; setRunning also paints
    	// the prompt into the buffer and marks it dirty, so a first frame is shown.
    	drawThread.setRunning(true);
        drawThread.setPriority(Thread.MAX_PRIORITY);
        drawThread.start();

        // time the surface was created
		startTime = System.currentTimeMillis();
		// schedule the draw thread state check
		handler.removeCallbacks(checker);
		// Removing first keeps repeated surface creation from leaving more than one check pending.
		handler.postDelayed(checker, 500);
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder)
    {
    	// Clearing running ends the run loop; join then waits for it, so the buffer is released
    	// only after the thread can no longer draw it.
    	drawThread.setRunning(false);
    	boolean retry = true;
    	// join is retried until it returns without being interrupted.
    	while( retry )
	    {
	        try
	        {
	            drawThread.join();
	            drawThread.buffer=null;
		        drawThread.bitmapPaint=null;
		        drawThread.canvas=null;
	            retry = false;
	        }
	        catch (InterruptedException e)
	        {
	        	Log.d("Calib9Pts","Thread join Exception: "+e);
	        }
	    }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
    {

    }

	public final void drawTarget()
	{
		// Reads the point at the current pointIndex, so pointIndex must stay inside calibPoints.
		drawThread.drawTarget(calib.calibPoints[calib.pointIndex].x, calib.calibPoints[calib.pointIndex].y);
	}
	
	public final void showWritingMessage()
	{
		// Draws into the shared buffer on the caller's thread; the draw thread shows it on its
		// next pass.
		drawThread.drawMessage(drawThread.canvas, true);
		drawThread.dirty = true;
	}
}
