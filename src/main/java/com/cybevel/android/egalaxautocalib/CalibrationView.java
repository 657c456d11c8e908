/*
 * Full-screen touch surface for drawing tests and calibration result screens. It tracks up to ten
 * pointers and forwards each down, move and up to a RenderThread, which draws strokes and crosses
 * into an off-screen bitmap. Taps on the activity's two rectangles become clear, retry, save or
 * back actions. onTouchEvent splits a multi-pointer MotionEvent into per-pointer calls to
 * handleTouch, which keeps each pointer's last position and sample count in shared arrays. The
 * surface callbacks start the render thread once the surface exists and stop it when the surface
 * goes away, while FpsTask reads and resets the sample counts once a second through the Handler.
 */
package com.cybevel.android.egalaxautocalib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public final class CalibrationView extends SurfaceView implements SurfaceHolder.Callback 
{
    
	/**
	 * Set when pointer 0 goes down inside leftRect; the left action fires only if a later release
	 * also lands inside leftRect, so press and release must both be on the button.
	 */
	boolean clearPressed;
	/**
	 * Same press-then-release rule as clearPressed, applied to rightRect.
	 */
	boolean backPressed;
	
    Paint penDownPaint;
    Paint penUpPaint;
    Paint gridPaint;
    Paint fpsBackgroundPaint;
    Paint buttonPaint;
    Paint titlePaint;
    Paint infoPaint;

    RenderThread renderThread;
    
    /**
     * Per-pointer state indexed by the pointer id from MotionEvent; -1 coordinates mean no stroke
     * is in progress for that id.
     */
    boolean[] pointerDown = new boolean[ 10 ];
	float[] pointerX = new float[ 10 ];
	float[] pointerY = new float[ 10 ];
	/**
	 * Touch samples handled per pointer since FpsTask last reset them; FpsTask reports ids 0 to 4
	 * each second.
	 */
	int[] pointerMoves = new int[ 10 ];
	
	Paint[] pointerPaints = new Paint[ 10 ];
    
    final DrawTest activity;
    
    private Long startTime;

	/**
	 * Handler bound to the thread that builds the view; FpsTask runs through it and reposts itself
	 * there.
	 */
	Handler handler = new Handler();
	private Runnable fpsTask = new FpsTask( this );	
	
	
    public CalibrationView( DrawTest drawTest, Context context ) 
    {
        super( context );
        
        activity = drawTest;
		
		// Initialize points
		for ( int i = 0; i < 10; ++i )
		{
			pointerDown[ i ] = false;
			pointerX[ i ] = -1;
			pointerY[ i ] = -1;
			
			// Make pointer Paint
			pointerPaints[ i ] = new Paint();
			pointerPaints[ i ].setAntiAlias( true );
			pointerPaints[ i ].setDither( true );
			pointerPaints[ i ].setStyle( Paint.Style.STROKE );
			pointerPaints[ i ].setStrokeJoin( Paint.Join.ROUND );
			pointerPaints[ i ].setStrokeCap( Paint.Cap.ROUND );
			pointerPaints[ i ].setStrokeWidth( 2 );
			
			pointerPaints[ i ].setColor( Color.BLUE );
		}		
	
		// Pointers 0 to 4 get their own colours, with 3 and 4 sharing the same orange; pointers 5
		// to 9 keep the blue set in the loop.
		pointerPaints[ 0 ].setColor( Color.RED );
		pointerPaints[ 1 ].setColor( Color.GREEN );
		pointerPaints[ 2 ].setColor( Color.BLUE );
		pointerPaints[ 3 ].setColor( Color.rgb( 0xFF, 0xA5, 0x00 ) );
		pointerPaints[ 4 ].setColor( Color.rgb( 0xFF, 0xA5, 0x00 ) );

        // Make penDown Paint
		penDownPaint = new Paint();
		penDownPaint.setAntiAlias(true);
		penDownPaint.setStyle(Paint.Style.STROKE);
		penDownPaint.setColor( Color.BLACK );
		penDownPaint.setStrokeWidth( 2 );		
		
		// Make penUp Paint
		penUpPaint = new Paint();
		penUpPaint.setAntiAlias(true);
		penUpPaint.setStyle(Paint.Style.STROKE);
		penUpPaint.setColor( Color.YELLOW );
		penUpPaint.setStrokeWidth( 2 );
		
		// Make grid Paint
		gridPaint = new Paint();
		gridPaint.setColor( Color.WHITE );
		gridPaint.setStrokeWidth( 1 );		
		
		// Make title paint
	    titlePaint = new Paint( Paint.ANTI_ALIAS_FLAG );
	    titlePaint.setColor( Color.WHITE );
	    titlePaint.setStrokeWidth( 1 );
	    titlePaint.setTextAlign( Paint.Align.CENTER );
	    // Integer division scales the label size to the screen width, so a screen 1080 px wide
	    // gives 40.
	    titlePaint.setTextSize( DrawTest.screenWidth / 27 );
	    
	    // Make info paint
	    infoPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
	    infoPaint.setColor( Color.DKGRAY );
	    infoPaint.setStrokeWidth( 1 );
	    infoPaint.setTextAlign( Paint.Align.LEFT );
	    infoPaint.setTextSize( 18 );

	    // Make FPS background paint
        fpsBackgroundPaint = new Paint();
        fpsBackgroundPaint.setColor( Color.rgb( 0x38, 0xBF, 0xC7 ) );

	    // Make button paint
        buttonPaint = new Paint();
        buttonPaint.setColor( Color.rgb( 0x5B, 0x82, 0xC8 ) );

        
        SurfaceHolder holder = getHolder();        
        holder.addCallback(this);
        // The render thread is created here but only started in surfaceCreated, once the surface
        // can be locked.
        renderThread = new RenderThread( this, holder );
        setFocusable(true);

        // Initialize start time
        startTime = System.currentTimeMillis();
        // Removing before posting leaves a single pending FpsTask; the first report appears after
        // one second.
        handler.removeCallbacks( fpsTask );
        handler.postDelayed( fpsTask, 1000 );
    }
    
	/**
	 * Applies one sample for one pointer id. A down records the start point and draws a press
	 * cross. A move draws a segment from the last point and advances it. An up draws the final
	 * segment and a release cross, resets the pointer and may trigger a button action.
	 */
	private void handleTouch( int action, float x, float y , int index )
    {
    	switch( action )
    	{
    	case MotionEvent.ACTION_DOWN:        		
    		pointerDown[ index ] = true;
    		pointerX[ index ] = x;
    		pointerY[ index ] = y;
    		// Starts at 1 so the down itself counts as a sample in the FPS readout.
    		pointerMoves[ index ] = 1;
    		renderThread.drawCross( true , pointerX[ index ], pointerY[ index ] );
    		
    		// Only the first pointer can arm a button, and the else lets one press arm at most one
    		// of the two.
    		if ( index == 0 )
    		{
    			// A new first press disarms what an earlier press left armed.
    			clearPressed = false;
    			backPressed = false;
	    		// Check left rectangle (clear or retry)
	    		if ( activity.leftRect.contains( x, y ) ) clearPressed = true;
	    		else
	    		// Check right rectangle (back or save) 
	    		if ( activity.rightRect.contains( x, y ) ) backPressed = true;     		
    		}
    		break;

    	case MotionEvent.ACTION_UP:
    		pointerDown[ index ] = false;
    		renderThread.drawStroke( index , pointerX[ index ], pointerY[ index ], x, y );
    		renderThread.drawCross( false, x, y );
    		
    		pointerX[ index ] = -1;
    		pointerY[ index ] = -1;
    		pointerMoves[ index ] = 0;
    		
    		// The release must land in the same rectangle that was pressed; releasing elsewhere
    		// leaves the flag set until the next first-finger press.
    		if ( clearPressed && 
	    		 activity.leftRect.contains( x, y ) ) 
    		{
    			// Left button (clear or retry) has been clicked
    			clearPressed = false;
    			
    			// In free-drawing mode 0 the left button is Clear: redraw wipes the strokes by
    			// repainting the background, buttons and grid.
    			if ( DrawTest.testMode == 0 )
    			{
    				renderThread.redraw();
    				break;
    			}
    	    		
    	    	// Open a connection
    	    	activity.connectionHandle = Native.openConnection( 1 );
    	    	// A positive handle means the connection opened, and only then are the native
    	    	// calls made; the handle is set back to 0 afterwards either way.
    	    	if ( activity.connectionHandle > 0 )
    	    	{
    	    		// Save auto calibration with mode 0
    	        	Native.saveAutoCalib( 0 );
    	        		
    	        	// Set report format (RS232 only)
    	        	if ( activity.interfaceType == 2 ) Native.setRS232ReportFormat( 1, 1 );
    	        			
    	        	// Terminate connection
    	        	Native.closeConnection();
    	    	}
    	    	activity.connectionHandle = 0;
    			
    			Intent intent = new Intent();
    			
    			// Test modes 1, 2 and 3 restart calibration with 4, 9 or 25 points, and this
    			// screen is then finished.
    			switch( DrawTest.testMode )
    			{
    			case 1:		intent.setClass( activity, Calib4Pts.class );	break;
    			case 2:		intent.setClass( activity, Calib9Pts.class );	break;
    			case 3:		intent.setClass( activity, Calib25Pts.class );	break;
    			}
    			
    			activity.startActivity( intent );
    			
    			activity.finish();
    		}
    		else
    		if ( backPressed &&
    		     activity.rightRect.contains( x, y ) ) 
    		{
    			// Right button (back or save) has been clicked
    			backPressed = false;
    			
    			// Save writes the calibration with mode 1 only outside mode 0; in mode 0 the right
    			// button just returns to the menu.
    			if ( DrawTest.testMode != 0 )
    			{
    	    		// Open a connection
    	    		activity.connectionHandle = Native.openConnection( 1 );
    	    		if ( activity.connectionHandle > 0 )
    	    		{
    	    			// Save auto calibration with mode 1
    	        		Native.saveAutoCalib( 1 );
    	        		
    	        		// Set report format (RS232 only)
    	        		if ( activity.interfaceType == 2 ) Native.setRS232ReportFormat( 1, 1 );
    	        			
    	        		// Terminate connection
    	        		Native.closeConnection();
    	    		}
    	    		activity.connectionHandle = 0;
    			}
    			
    			activity.returnToMenu();
    		}
    		break;
    		
    	case MotionEvent.ACTION_MOVE:
    		renderThread.drawStroke( index , pointerX[ index ], pointerY[ index ], x, y );
    		pointerX[ index ] = x;
    		pointerY[ index ] = y;
    		pointerMoves[ index ]++;
    		break;    		
    	}
    }
    
	/**
	 * Splits one MotionEvent into per-pointer handleTouch calls. Masked codes 5 and 6 (a secondary
	 * pointer going down or up) are folded into 0 (down) and 1 (up). actionIndex is the index of
	 * the pointer the action belongs to, and every other pointer is fed as a move. For example,
	 * with two fingers down and the second lifting, the action is 0x106: eventCode becomes 1 and
	 * actionIndex is 1, so index 0 gets a move and index 1 gets an up.
	 */
	@Override
	public final boolean onTouchEvent( MotionEvent event ) 
	{
	    int pointerCount = event.getPointerCount();
	    int eventCode = event.getAction();
	    int realAction = eventCode;
	    
		if ( eventCode != MotionEvent.ACTION_DOWN ) 
		{
			if ( (eventCode & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN ) 
			{
				eventCode = MotionEvent.ACTION_DOWN;
			} 
			else
				if ( (eventCode & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP ) 
				{
					eventCode = MotionEvent.ACTION_UP;
				}
		}
		
		int actionIndex = (realAction & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;

		int historySize = event.getHistorySize();

		for ( int k = 0; k < pointerCount; k++ ) 
		{
			int action = eventCode;
			int pointerId = event.getPointerId( k );
			
			if ( actionIndex != k ) 
			{
				action = MotionEvent.ACTION_MOVE;
			}
			
			// History is replayed with the event's own action, only for non down/up events
			if (eventCode != MotionEvent.ACTION_DOWN && eventCode != MotionEvent.ACTION_UP ) 
			{
				// Batched historical samples of pointer k are handled before its current position,
				// so a fast stroke is drawn through each intermediate sample rather than as one
				// long segment.
				for ( int m = 0; m < historySize; m++ )
				{
					handleTouch( eventCode, event.getHistoricalX( k, m ), event.getHistoricalY( k, m ), pointerId );
				}
			}

			handleTouch( action, event.getX( k ), event.getY( k ), pointerId );
		}
		
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}

    @Override
    public final void surfaceChanged( SurfaceHolder holder,
            int format, int width, int height) 
    {
        // do nothing
    }
    
    @Override
    public final void surfaceCreated( SurfaceHolder holder ) 
    {
        // A Java Thread cannot be started twice, so a thread that ended in an earlier
        // surfaceDestroyed is replaced by a new one bound to the current holder.
        if( renderThread.getState() == Thread.State.TERMINATED ) 
        {
            renderThread = null;
            renderThread = new RenderThread( this, holder );
        }
        
        // setRunning also paints the base frame into the buffer and marks it dirty before the loop
        // starts.
        renderThread.setRunning(true);
        renderThread.setPriority( Thread.MAX_PRIORITY );
        renderThread.start();
    }
    
    @Override
    public final void surfaceDestroyed( SurfaceHolder holder ) 
    {
        boolean retry = true;
        // Clearing running ends the loop in run; join then waits for it, retrying if this thread
        // is interrupted, and only after that are the buffer and its canvas dropped.
        renderThread.setRunning( false );
        
        while( retry ) 
        {
            try 
            {
                renderThread.join();
                renderThread.buffer = null;
                renderThread.bitmapPaint = null;
                renderThread.bufferCanvas = null;
                retry = false;
            } 
            catch ( InterruptedException e ) 
            { 
            	Log.d( "DrawTest", "Thread join Exception: " + e );
            }
        }        
    }

}
