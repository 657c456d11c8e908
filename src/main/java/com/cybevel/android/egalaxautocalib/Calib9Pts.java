/*
 * Runs the nine-point touch calibration. Like the other calibration screens, onCreate opens the
 * controller, registers this class for JNI callbacks and hook 91, and enables auto-calibration,
 * here with argument 1. It then lays out a 3x3 grid and starts a HandlerThread whose
 * Calib9PtsHandler receives the buffers JNICallback posts. A Calib9PtsTypeProbe starts only if
 * setup kept the connection open. Exits through the back key or a finishing onPause save with 0,
 * abort, restore the RS-232 format and close, while startDrawTest hands over to DrawTest with
 * MODE 2.
 */
package com.cybevel.android.egalaxautocalib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class Calib9Pts extends Activity
{
	private static byte[] callbackBuffer = new byte[64];
	/**
	 * Static so JNICallback can post to it; replaced in each onCreate by a handler on
	 * calibThread's looper.
	 */
	static Handler calibHandler;
	private int connectionHandle = 0;
	static int screenWidth;
	static int screenHeight;
	ProgressDialog progressDialog;
	/**
	 * Nine targets in pixels, filled in onCreate, three per row.
	 */
	PointF[] calibPoints = new PointF[9];
	int pointIndex = 0;
	static Calib9PtsView calibView;
	private int interfaceType = 0;
	/**
	 * When 1, closeDevice resets the SCAP filter to 0 before closing.
	 */
	int filterMode = 0;
	private static HandlerThread calibThread;
	private static Looper calibLooper;
	
	/**
	 * Native entry point: puts the buffer under key CallbackBuf in message what=1 and sends it to
	 * calibHandler, so processing happens on calibThread.
	 */
	public static void JNICallback(byte[] recvBuf) //JNI call back function
	{
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putByteArray("CallbackBuf", recvBuf);
		msg.what = 1;
		msg.setData(b);
		calibHandler.sendMessage(msg);
	}
	
	/**
	 * Created with the instance, so the listener is ready before onCreate can show an error.
	 */
	DialogInterface.OnClickListener errorListener = new Calib9PtsExitListener(Calib9Pts.this);
	
	private DialogInterface.OnClickListener cancelListener = new Calib9PtsStartListener(this);
	
	/**
	 * MODE 2 marks the nine-point run; DrawTest only touches the controller on back when MODE is
	 * non-zero.
	 */
	final void startDrawTest() //Start draw test in 9 points mode
	{
		Intent drawActivity = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("MODE", 2);
		drawActivity.putExtras(bundle);
		drawActivity.setClass(Calib9Pts.this, DrawTest.class);
		startActivity(drawActivity);
		finish();
	}
	
	final void setAirTouchMode() //Begin touching at the first target
	{
		pointIndex = 0;
	}
	
	final void onCalibrationFinished() //All points written, go on to the draw test
	{
		startDrawTest();
	}
	
	/**
	 * The closeDevice call zeroes connectionHandle, which is what stops onCreate from starting the
	 * progress dialog and probe after a failure.
	 */
	private void showConnectionError() //Fail to connect eGalaxTouch USB driver or device
	{
		closeDevice();
		showAlertDialog(getResources().getDrawable(R.drawable.ic_bullet_key_permission), getResources().getText(R.string.str_sorry), 
				getResources().getText(R.string.str_connection_fail), errorListener);
	}
	
	/**
	 * The native close and filter reset need a positive handle, while clearHookCommand and
	 * unregisterJNICallback run on every call, including repeat calls.
	 */
	final void closeDevice() //Close eGalaxTouch USB connection 
	{
		if (connectionHandle > 0)
		{
			if (filterMode == 1)
			{
				Native.setSCAPFilter(0);
			}
			Native.closeConnection();
		}
		connectionHandle = 0;
		Native.clearHookCommand();
		Native.unregisterJNICallback();
	}
	
	public final void showAlertDialog(Drawable icon, CharSequence title, CharSequence msg, DialogInterface.OnClickListener listener) 
	{
        new AlertDialog.Builder(Calib9Pts.this)
        .setIcon(icon)
        .setTitle(title)
        .setMessage(msg)
        .setPositiveButton(R.string.str_close, listener)
        .show();		
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		pointIndex = 0;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calib9pts);
		//set full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		interfaceType = Native.getInterface();
		//Connect to eGalax USB controller
		connectionHandle = Native.openConnection(1);
		if (connectionHandle > 0)
		{
			if (interfaceType == 2) //RS-232
			{
				// Evaluation stops at the first non-zero status because of ||, and the error
				// dialog follows. For RS-232 the report format (0, 1) is set before
				// enableAutoCalib(1).
				if (Native.registerJNICallback("com/cybevel/android/egalaxautocalib/Calib9Pts") != 0 ||
					Native.clearHookCommand() != 0 || Native.registerHookCommand(91, 1) != 0 ||
					Native.setRS232ReportFormat(0, 1) != 0 || Native.enableAutoCalib(1) != 0)
				{
					showConnectionError();
				}
			}
			else
			{
				// The same sequence minus the RS-232 report format call.
				if (Native.registerJNICallback("com/cybevel/android/egalaxautocalib/Calib9Pts") != 0 ||
					Native.clearHookCommand() != 0 || Native.registerHookCommand(91, 1) != 0 ||
					Native.enableAutoCalib(1) != 0)
				{
					showConnectionError();
				}
			}
		}
		else
		{
			showConnectionError();
		}		
		
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
		//Calibration point coordinates.
		calibPoints[0] = new PointF(screenWidth*0.05f, screenHeight*0.95f);
		// Columns at 5%, 50% and 95% of the width, rows at 95%, 50% and 5% of the height, bottom
		// row first. On 1024x600, point 0 is (51.2, 570), point 4 is (512, 300) and point 8 is
		// (972.8, 30).
		calibPoints[1] = new PointF(screenWidth*0.5f, screenHeight*0.95f);
		calibPoints[2] = new PointF(screenWidth*0.95f, screenHeight*0.95f);
	    calibPoints[3] = new PointF(screenWidth*0.05f, screenHeight*0.5f);
		calibPoints[4] = new PointF(screenWidth*0.5f, screenHeight*0.5f);
		calibPoints[5] = new PointF(screenWidth*0.95f, screenHeight*0.5f);	    
	    calibPoints[6] = new PointF(screenWidth*0.05f, screenHeight*0.05f);
		calibPoints[7] = new PointF(screenWidth*0.5f, screenHeight*0.05f);
		calibPoints[8] = new PointF(screenWidth*0.95f, screenHeight*0.05f);

		//Initial calibration view
		calibView = new Calib9PtsView(this, this);
		FrameLayout fl = findViewById(R.id.FrameLayout01);
		FrameLayout.LayoutParams param =  new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		fl.addView(calibView, param);	
		
    	//Create main handler thread to handle all test steps	
		calibThread = new HandlerThread("Calib9PtsThread", android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
		calibThread.start();
		calibLooper = calibThread.getLooper();
		// The handler is built on calibLooper, which exists only after calibThread.start();
		// getLooper waits for it.
		calibHandler = new Calib9PtsHandler(Calib9Pts.this, calibLooper);
		//Device type check
		if (connectionHandle > 0)
		{
			// A failed setup has already zeroed the handle, so the progress dialog and probe start
			// only on success; the dialog cannot be cancelled.
			progressDialog = ProgressDialog.show(Calib9Pts.this, getString(R.string.str_wait_title), getString(R.string.str_wait_msg), true,//title, Message
		            false);//cannot cancel
			(new Calib9PtsTypeProbe(Calib9Pts.this)).start();
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Saving and aborting use the connection, so they run before closeDevice; (1, 1) undoes
		// the RS-232 setup. Returns true so the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Native.saveAutoCalib(0);
			Native.abortAutoCalib();
			if (interfaceType == 2)
			{
				Native.setRS232ReportFormat(1, 1);
			}
			closeDevice();
			Intent menuActivity = new Intent();
			menuActivity.setClass(Calib9Pts.this, eGalaxAutoCalib.class);	
    		startActivity(menuActivity);	
    		finish();
		} else {
			ret =  super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	protected void onPause()
	{
		super.onPause();
		// A screen that is only paused (screen off, another app in front) keeps its connection
		// and handler thread, so the calibration goes on when it resumes.
		if (!isFinishing() && !isChangingConfigurations())
		{
			return;
		}
		// Same teardown as back, so after back's finish() it runs again; the zeroed handle makes
		// closeDevice skip the native close.
		Native.saveAutoCalib(0);
		Native.abortAutoCalib();
		if (interfaceType == 2)
		{
			Native.setRS232ReportFormat(1, 1);
		}
		closeDevice();
		calibLooper.quit();
	}
}
