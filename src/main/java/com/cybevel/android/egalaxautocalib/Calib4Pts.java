/*
 * Runs the four-point touch calibration. onCreate opens the controller, registers this class for
 * JNI callbacks and hook 91, enables auto-calibration with argument 0, places one target near each
 * corner and starts a HandlerThread whose Calib4PtsHandler receives the buffers posted by
 * JNICallback. Once connected, a Calib4PtsTypeProbe thread starts behind a progress dialog that
 * cannot be cancelled. The back key and onPause on leaving both save with 0, abort
 * auto-calibration, undo the RS-232 report format and close the device; startDrawTest passes MODE
 * 1 to DrawTest.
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

public class Calib4Pts extends Activity
{
	private static byte[] callbackBuffer = new byte[64];
	/**
	 * Static for JNICallback's use; onCreate sets it to a Calib4PtsHandler on calibThread's
	 * looper.
	 */
	static Handler calibHandler;
	private int connectionHandle = 0;
	static int screenWidth;
	static int screenHeight;
	ProgressDialog progressDialog;
	/**
	 * Four corner targets in pixels, set in onCreate.
	 */
	PointF[] calibPoints = new PointF[4];
	int pointIndex = 0;
	static Calib4PtsView calibView;
	private int interfaceType = 0;
	int filterMode = 0;
	private static HandlerThread calibThread;
	private static Looper calibLooper;
	
	/**
	 * Called from native code; wraps the buffer as message 1 under key CallbackBuf and queues it
	 * for calibHandler's thread.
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
	 * Field initializers run before onCreate, so both listeners exist before showConnectionError
	 * can use one.
	 */
	DialogInterface.OnClickListener errorListener = new Calib4PtsExitListener(Calib4Pts.this);
	
	private DialogInterface.OnClickListener cancelListener = new Calib4PtsStartListener(this);
	
	/**
	 * MODE 1 marks the four-point run for DrawTest, whose back key reopens the controller only
	 * when MODE is non-zero.
	 */
	final void startDrawTest() //Start draw test in 4 points mode
	{
		Intent drawActivity = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("MODE", 1);
		drawActivity.putExtras(bundle);
		drawActivity.setClass(Calib4Pts.this, DrawTest.class);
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
	 * closeDevice sets connectionHandle to 0 before the dialog opens, which keeps onCreate's later
	 * connected-only steps from running.
	 */
	private void showConnectionError() //Fail to connect eGalaxTouch USB driver or device
	{
		closeDevice();
		showAlertDialog(getResources().getDrawable(R.drawable.ic_bullet_key_permission), getResources().getText(R.string.str_sorry), 
				getResources().getText(R.string.str_connection_fail), errorListener);
	}
	
	/**
	 * Only a positive handle triggers the filter reset and the native close; hook clearing and
	 * callback unregistering run on every call.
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
	
	public final void showAlertDialog(Drawable icon, CharSequence title, CharSequence msg, DialogInterface.OnClickListener listener)  //show message dialog
	{
        new AlertDialog.Builder(Calib4Pts.this)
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
		setContentView(R.layout.calib4pts);
		//set full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		interfaceType = Native.getInterface();
		//Connect to eGalax USB controller
		connectionHandle = Native.openConnection(1);
		if (connectionHandle > 0)
		{
			if (interfaceType == 2) //RS-232
			{
				// Short-circuit ||: the first non-zero return skips the rest and shows the error.
				// RS-232 (interface 2) adds setRS232ReportFormat(0, 1) before enableAutoCalib(0).
				if (Native.registerJNICallback("com/cybevel/android/egalaxautocalib/Calib4Pts") != 0 ||
					Native.clearHookCommand() != 0 || Native.registerHookCommand(91, 1) != 0 ||
					Native.setRS232ReportFormat(0, 1) != 0 || Native.enableAutoCalib(0) != 0)
				{
					showConnectionError();
				}
			}
			else
			{
				// Non-RS-232 path: the same chain without the report format step.
				if (Native.registerJNICallback("com/cybevel/android/egalaxautocalib/Calib4Pts") != 0 ||
					Native.clearHookCommand() != 0 || Native.registerHookCommand(91, 1) != 0 ||
					Native.enableAutoCalib(0) != 0)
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
		// The order is bottom-left, bottom-right, top-right, top-left, at 5% and 95% of each axis.
		// On 800x480 that gives (40, 456), (760, 456), (760, 24) and (40, 24).
		calibPoints[1] = new PointF(screenWidth*0.95f, screenHeight*0.95f);
		calibPoints[2] = new PointF(screenWidth*0.95f, screenHeight*0.05f);
		calibPoints[3] = new PointF(screenWidth*0.05f, screenHeight*0.05f);
		//Initial calibration view
		calibView = new Calib4PtsView(this, this);
		FrameLayout fl = findViewById(R.id.FrameLayout01);
		FrameLayout.LayoutParams param =  new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		fl.addView(calibView, param);	
		
    	//Create main handler thread to handle all test steps	
		calibThread = new HandlerThread("Calib4PtsThread", android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
		// getLooper waits for the started thread's looper, so start() must run first.
		calibThread.start();
		calibLooper = calibThread.getLooper();
		calibHandler = new Calib4PtsHandler(Calib4Pts.this, calibLooper);
		//Device type check
		if (connectionHandle > 0)
		{
			// Runs only when still connected, because a failed setup has already set
			// connectionHandle to 0.
			progressDialog = ProgressDialog.show(Calib4Pts.this, getString(R.string.str_wait_title), getString(R.string.str_wait_msg), true,//title, Message
		            false);//cannot cancel
			(new Calib4PtsTypeProbe(Calib4Pts.this)).start();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Save and abort use the open connection, so they run before closeDevice; (1, 1) reverses
		// the RS-232 setup format. Returning true consumes the back key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Native.saveAutoCalib(0);
			Native.abortAutoCalib();
			if (interfaceType == 2)
			{
				Native.setRS232ReportFormat(1, 1);
			}
			closeDevice();
			Intent menuActivity = new Intent();
			menuActivity.setClass(Calib4Pts.this, eGalaxAutoCalib.class);	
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
		// Same teardown as the back key, so it runs a second time after back's finish();
		// closeDevice then skips the native close because the handle is 0.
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
