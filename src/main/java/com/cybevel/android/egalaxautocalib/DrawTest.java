/*
 * Shows a drawing test through a CalibrationView that fills the layout, after deriving two
 * rectangles near the bottom and a title box from the screen size. The MODE extra says whether it
 * follows a calibration run. If it does, the back key reopens the controller to save with argument
 * 0 and restore the RS-232 report format, then returns to the eGalaxAutoCalib menu.
 */
package com.cybevel.android.egalaxautocalib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class DrawTest extends Activity
{
	private static byte[] buffer = new byte[64];
	int connectionHandle = 0;
	RectF titleRect;
	RectF leftRect;
	RectF rightRect;
	static int screenWidth;
	static int screenHeight;
	private static CalibrationView drawView;
	/**
	 * 0 when no calibration run came first; the calibration screens pass 1, 2 or 3.
	 */
	static int testMode = 0;
	int interfaceType = 0;
	
	public final void returnToMenu()
	{
		Intent menuActivity = new Intent();
		menuActivity.setClass(DrawTest.this, eGalaxAutoCalib.class);
		
		startActivity(menuActivity);	
		finish();
	}
		
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.drawtest);
        //set full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
		//Check if execute from self calibration process
		Bundle bundle = getIntent().getExtras(); 
		// getInt returns 0 when the bundle has no MODE, which skips the interface query here and
		// the controller work on back.
		testMode = bundle.getInt("MODE");
		if (testMode != 0)
		{
			//Get controller interface type
			interfaceType = Native.getInterface();
		}
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
		Log.d("DrawTest", "Get screen resolution: " + screenWidth + "x" + screenHeight);
		// screenWidth/8 uses int division before conversion to float. On 800x480, leftRect is
		// (100, 360, 200, 420) and rightRect is (600, 360, 700, 420).
		float left = screenWidth/8;
		float right = screenWidth*2/8;
		float top = screenHeight*6/8;
		float bottom = screenHeight*7/8;
		leftRect = new RectF();
		leftRect.set(left, top, right, bottom);
		left = screenWidth*6/8;
		right = screenWidth*7/8;
		rightRect = new RectF();
		rightRect.set(left, top, right, bottom);
		left = screenWidth*0.15f;
		top = screenHeight*0.15f;
		titleRect = new RectF();
		// A fixed 290x28-pixel box placed 15% in from the left and top; on 800x480 it spans (120,
		// 72) to (410, 100).
		titleRect.set(left, top, left+290, top+28);
		
        drawView = new CalibrationView(this, this);
        FrameLayout fl = findViewById(R.id.FrameLayout01);
        FrameLayout.LayoutParams param =  new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        fl.addView(drawView, param);       
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (testMode != 0)
			{
				// A new connection is opened because the calibration screen's onPause closed its
				// own after starting this activity.
				connectionHandle = Native.openConnection(1);
        	
				if (connectionHandle > 0){ //Connect to USB controller success
					Native.saveAutoCalib(0);
					if (interfaceType == 2)
					{
						Native.setRS232ReportFormat(1, 1);
					}
					Native.closeConnection();
				}
				// Reset whether or not the open succeeded, before returning to the menu.
				connectionHandle = 0;
			}
			returnToMenu();    		
		} else {
			ret =  super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	protected void onPause()
	{
		super.onPause();
	}
}
