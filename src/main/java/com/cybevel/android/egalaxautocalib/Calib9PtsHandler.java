/*
 * Handles the two message kinds sent to the nine-point calibration activity: native calibration
 * callbacks (what 1) and the controller type name from the probe thread (what 2). Each callback
 * that passes the status check moves pointIndex on and redraws the target through the static view.
 * After the ninth point it shows the writing message, stops calibration, closes the device and
 * finishes. A failed check stops calibration, closes the device and shows an alert wired to the
 * activity's errorListener.
 */
package com.cybevel.android.egalaxautocalib;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * handleMessage runs on the looper given to the constructor, so the activity fields it changes are
 * touched from that thread.
 */
final class 		Calib9PtsHandler extends Handler 
{ 	
    
    final Calib9Pts calib;		// the Activity object 
   
    Calib9PtsHandler(Calib9Pts c,Looper looper)
    {
        super(looper);
        calib = c;
    }

	
    @Override
    public final void handleMessage(Message msg) 
    { 
		// Callback buffers and type names both arrive in the message's data Bundle, under
		// "CallbackBuf" and "TypeName".
		Bundle b=msg.getData();
		
        switch (msg.what) 
        { 	case 1://call-back function,inform Auto Calibrating process
            	byte[] buffer = b.getByteArray("CallbackBuf");
            	
	            // auto-calibration reply with success status
	            if( buffer[3] == 1 && buffer[5] == 1 )
	            {
		            // pointIndex runs 0 to 8, so nine points in all; e.g. a success at index 7
		            // moves to 8 and draws the last target, and the next success, at 8, finishes.
		            if( calib.pointIndex < 8 )
					{					
						calib.pointIndex++;
						Calib9Pts.calibView.drawTarget();	// next point						
					}
					else	// all point is OK, and write parameter
					{						
						// show writing message
						Calib9Pts.calibView.showWritingMessage();
						// abort auto calibration and close the device
						Native.abortAutoCalib();
						calib.closeDevice();
						// Blocks only this handler's thread; the draw thread keeps copying its
						// buffer, so the writing message reaches the screen before
						// onCalibrationFinished.
						SystemClock.sleep(1000);	// for writing message
						// calibration finished
						calib.onCalibrationFinished();
					}
				}
				else
				{
					// A reply whose bytes 3 and 5 are not both 1 ends the whole run rather than
					// retrying the point.
					Native.abortAutoCalib();
					calib.closeDevice();
					Drawable icon = calib.getResources().getDrawable(R.drawable.ic_bullet_key_permission);
					CharSequence title = calib.getResources().getText(R.string.str_sorry);
	                CharSequence message = calib.getResources().getText(R.string.str_calib_failed);
	                calib.showAlertDialog(icon,title,message,calib.errorListener);
	            }
				break;
				
			case 2:// controller type name found
				// The probe sends "Unknown" when it could not read a name, and that takes the
				// filterMode 2 path below.
				String typeName = b.getString("TypeName");
				// check type name
				if( typeName.indexOf("ESC7700", 0) != -1 )
				{
					if( Native.setSCAPFilter(1) < 0 )
					{
						Native.abortAutoCalib();
						calib.closeDevice();
						Drawable icon = calib.getResources().getDrawable(R.drawable.ic_bullet_key_permission);
						CharSequence title = calib.getResources().getText(R.string.str_sorry);
						CharSequence message = calib.getResources().getText(R.string.str_not_esc);
						calib.showAlertDialog(icon,title,message,calib.errorListener);
					}
					else
					{
						// Both type branches record filterMode before setAirTouchMode and then draw
						// the target at the current pointIndex; a failed filter leaves only the alert.
						calib.filterMode = 1;
						calib.setAirTouchMode();
						Calib9Pts.calibView.drawTarget();
					}
				}
				else
				{
					calib.filterMode = 2;
					calib.setAirTouchMode();
					Calib9Pts.calibView.drawTarget();
				}
					
				// close progress dialog
				calib.progressDialog.dismiss();
				break;
            	
            default: super.handleMessage(msg);
        }
    }
}
