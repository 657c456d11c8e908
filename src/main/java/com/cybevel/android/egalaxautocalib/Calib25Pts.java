/*
 * Runs a 25-point touch calibration screen. onCreate opens the controller connection through
 * Native, registers this class for JNI callbacks and hook 91, switches the controller into
 * auto-calibration, lays out a 5x5 grid of targets and starts a background HandlerThread. Native
 * data arrives on the static JNICallback, which wraps each buffer in a message for the static
 * calibHandler on that thread. Leaving by the back key or by finishing saves with argument 0,
 * aborts auto-calibration, restores the RS-232 report format when needed and closes the device.
 * startDrawTest instead moves on to DrawTest with MODE 3.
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

public class Calib25Pts extends Activity
{
	private static byte[] callbackBuffer = new byte[64];
	/**
	 * Static so the static JNICallback can reach it; each onCreate replaces it with a
	 * Calib25PtsHandler bound to calibThread's looper, so messages are handled on that thread
	 * rather than the UI thread.
	 */
	static Handler calibHandler;
	/**
	 * A positive value is an open connection from Native.openConnection; closeDevice puts it back
	 * to 0, and later code reads 0 as not connected.
	 */
	private int connectionHandle = 0;
	/**
	 * Screen size in pixels, static so it can be read without the instance; calibPoints are
	 * derived from it.
	 */
	static int screenWidth;
	static int screenHeight;
	ProgressDialog progressDialog;
	/**
	 * Twenty-five target positions in screen pixels, filled row by row in onCreate, where
	 * pointIndex is also reset to 0.
	 */
	PointF[] calibPoints = new PointF[25];
	int pointIndex = 0;
	static CalibSurfaceView calibView;
	/**
	 * Set from Native.getInterface. Value 2 is the RS-232 case, which needs the report format
	 * switched during setup and switched back on exit.
	 */
	private int interfaceType = 0;
	/**
	 * When 1, closeDevice sets the SCAP filter back to 0 before it closes the connection.
	 */
	int filterMode = 0;
	private static HandlerThread calibThread;
	private static Looper calibLooper;

	/**
	 * Called from native code with a received buffer. It posts the buffer as message what=1 under
	 * key CallbackBuf to calibHandler, so the bytes are processed on calibThread and not on the
	 * calling thread.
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
	 * Positive button of the connection-error dialog; finishing the activity leads to onPause,
	 * which runs the release sequence.
	 */
	DialogInterface.OnClickListener errorListener = new DialogInterface.OnClickListener() //Call back of error messages
	{
		public void onClick(DialogInterface dialog, int which) // Positive button : exit
		{
			Calib25Pts.this.finish();
		}
	};
	
	private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() //Cancel button - start draw test 
	{
		public void onClick(DialogInterface dialog, int which) 
		{
			startDrawTest();
		}
	};
	
	/**
	 * MODE 3 marks the 25-point run for DrawTest (the four-point screen sends 1, the nine-point
	 * screen 2, and DrawTest treats 0 as no calibration run). finish() drops this screen, and its
	 * onPause then closes the device.
	 */
	final void startDrawTest() //Start draw test in 25 points mode
	{
		Intent drawActivity = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("MODE", 3);
		drawActivity.putExtras(bundle);
		drawActivity.setClass(Calib25Pts.this, DrawTest.class);
		startActivity(drawActivity);
		finish();
	}
	
	final void startCalibration() //Begin touching at the first target
	{
		pointIndex = 0;
	}
	
	final void onCalibFinished() //All points written, go on to the draw test
	{
		startDrawTest();
	}
	
	/**
	 * Closes first, so connectionHandle is already 0 when onCreate continues; that skips the
	 * progress dialog and the type probe further down.
	 */
	private void showConnectionError() //Fail to connect eGalaxTouch USB driver or device
	{
		closeDevice();
		showAlertDialog(getResources().getDrawable(R.drawable.ic_bullet_key_permission), getResources().getText(R.string.str_sorry), 
				getResources().getText(R.string.str_connection_fail), errorListener);
	}
	
	public final void showAlertDialog(Drawable icon, CharSequence title, CharSequence msg, DialogInterface.OnClickListener listener) //show message dialog
	{
		new AlertDialog.Builder(this)
        .setIcon(icon)
        .setTitle(title)
        .setMessage(msg)
        .setPositiveButton(R.string.str_close, listener)
        .show();
	}
	
	/**
	 * The filter reset and native close run only for a positive handle, but hook clearing and
	 * callback unregistering run on every call. A second call, such as onPause after the back key,
	 * therefore repeats only those two steps.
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
	
	public void onCreate(Bundle savedInstanceState)
	{
		pointIndex = 0;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calib25pts);
		//set full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Read before connecting so the branch below can pick the RS-232 setup sequence.
		interfaceType = Native.getInterface();
		//Connect to eGalax USB controller
		connectionHandle = Native.openConnection(1);
		if (connectionHandle > 0)
		{
			if (interfaceType == 2) //RS-232
			{
				// The setup chain uses ||, so it stops at the first call that returns non-zero and
				// shows the error without running the remaining steps. The order is: register the
				// callback, clear hooks, register hook 91, set the RS-232 report format to (0, 1),
				// then enable auto-calibration with 2.
				if (Native.registerJNICallback("com/cybevel/android/egalaxautocalib/Calib25Pts") != 0 ||
					Native.clearHookCommand() != 0 || Native.registerHookCommand(91, 1) != 0 ||
					Native.setRS232ReportFormat(0, 1) != 0 || Native.enableAutoCalib(2) != 0)
				{
					showConnectionError();
				}
			}
			else
			{
				// Same chain without the report format step, for interfaces other than RS-232.
				if (Native.registerJNICallback("com/cybevel/android/egalaxautocalib/Calib25Pts") != 0 ||
					Native.clearHookCommand() != 0 || Native.registerHookCommand(91, 1) != 0 ||
					Native.enableAutoCalib(2) != 0)
				{
					showConnectionError();
				}
			}
		}
		else
		{
			showConnectionError();
		}
		
		// Width and height are the default display's size in pixels at creation time.
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
		//Calibration point coordinates.
		calibPoints[0] = new PointF(screenWidth*0.05f, screenHeight*0.95f);
		// Columns sit at 5%, 25%, 50%, 75% and 95% of the width, and rows at 95%, 75%, 50%, 25%
		// and 5% of the height. The bottom row comes first, left to right within each row. On
		// 800x480, point 0 is (40, 456), point 12 is (400, 240) and point 24 is (760, 24).
		calibPoints[1] = new PointF(screenWidth*0.25f, screenHeight*0.95f);
		calibPoints[2] = new PointF(screenWidth*0.5f, screenHeight*0.95f);
		calibPoints[3] = new PointF(screenWidth*0.75f, screenHeight*0.95f);
		calibPoints[4] = new PointF(screenWidth*0.95f, screenHeight*0.95f);
		calibPoints[5] = new PointF(screenWidth*0.05f, screenHeight*0.75f);
		calibPoints[6] = new PointF(screenWidth*0.25f, screenHeight*0.75f);
		calibPoints[7] = new PointF(screenWidth*0.5f, screenHeight*0.75f);
		calibPoints[8] = new PointF(screenWidth*0.75f, screenHeight*0.75f);
		calibPoints[9] = new PointF(screenWidth*0.95f, screenHeight*0.75f);		
		calibPoints[10] = new PointF(screenWidth*0.05f, screenHeight*0.5f);
		calibPoints[11] = new PointF(screenWidth*0.25f, screenHeight*0.5f);
		calibPoints[12] = new PointF(screenWidth*0.5f, screenHeight*0.5f);
		calibPoints[13] = new PointF(screenWidth*0.75f, screenHeight*0.5f);
		calibPoints[14] = new PointF(screenWidth*0.95f, screenHeight*0.5f);
		calibPoints[15] = new PointF(screenWidth*0.05f, screenHeight*0.25f);
		calibPoints[16] = new PointF(screenWidth*0.25f, screenHeight*0.25f);
		calibPoints[17] = new PointF(screenWidth*0.5f, screenHeight*0.25f);
		calibPoints[18] = new PointF(screenWidth*0.75f, screenHeight*0.25f);
		calibPoints[19] = new PointF(screenWidth*0.95f, screenHeight*0.25f);
		calibPoints[20] = new PointF(screenWidth*0.05f, screenHeight*0.05f);
		calibPoints[21] = new PointF(screenWidth*0.25f, screenHeight*0.05f);
		calibPoints[22] = new PointF(screenWidth*0.5f, screenHeight*0.05f);
		calibPoints[23] = new PointF(screenWidth*0.75f, screenHeight*0.05f);
		calibPoints[24] = new PointF(screenWidth*0.95f, screenHeight*0.05f);
		//Initial calibration view
		calibView = new CalibSurfaceView(this, this);
		FrameLayout fl = findViewById(R.id.FrameLayout01);
		FrameLayout.LayoutParams param =  new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		// The view fills FrameLayout01 of the calib25pts layout.
		fl.addView(calibView, param);	
		
    	//Create main handler thread to handle all test steps	
		calibThread = new HandlerThread("Calib25PtsThread", android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
		// start() must come before getLooper, which waits until the thread has prepared its
		// looper; the handler then runs at urgent-display priority.
		calibThread.start();
		calibLooper = calibThread.getLooper();
		calibHandler = new Calib25PtsHandler(Calib25Pts.this, calibLooper);
		
		//Device type check
		if (connectionHandle > 0)
		{
			// The handle is checked again because showConnectionError sets it to 0. The dialog is
			// indeterminate and cannot be cancelled, and TypeNameThread receives this activity.
			progressDialog = ProgressDialog.show(Calib25Pts.this, getString(R.string.str_wait_title), getString(R.string.str_wait_msg), true,//title, Message
		            false);//cannot cancel
			(new TypeNameThread(Calib25Pts.this)).start();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Save and abort need the open connection, so they come before closeDevice. RS-232
		// controllers get (1, 1), which reverses the (0, 1) used at setup. Returning true consumes
		// the back key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Native.saveAutoCalib(0);
			Native.abortAutoCalib();
			if (interfaceType == 2)
			{
				Native.setRS232ReportFormat(1, 1);
			}
			closeDevice();
			Intent menuActivity = new Intent();
			menuActivity.setClass(Calib25Pts.this, eGalaxAutoCalib.class);	
    		startActivity(menuActivity);	
    		finish();
		} else {
			ret = super.onKeyDown(keyCode, event);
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
		// Same teardown as the back key, so it also runs after back's finish(); by then the handle
		// is 0, and closeDevice skips the native close.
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
