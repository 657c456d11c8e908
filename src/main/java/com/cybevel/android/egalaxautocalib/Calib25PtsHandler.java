/*
 * Drives the 25-point calibration of Calib25Pts on the looper it is given. Message 2 comes from
 * TypeNameThread with the type name; the handler picks the filter mode, starts calibration, draws
 * the first target and dismisses the progress dialog. Message 1 carries a result buffer for the
 * current point. A pass advances pointIndex and draws the next target. A failure stops
 * calibration, closes the device and shows an error dialog.
 */
package com.cybevel.android.egalaxautocalib;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

final class Calib25PtsHandler extends Handler {
    final Calib25Pts calib;
	
	Calib25PtsHandler(Calib25Pts c, Looper l) {
		super(l);
		calib = c;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		Bundle bundle = msg.getData();
		switch (msg.what)
		{
			case 1:	// check for success or fail calibration	
					byte[] buffer = bundle.getByteArray("CallbackBuf");
					// Bytes 3 and 5 must both equal 1 for the point to count as accepted; any
					// other value takes the failure branch.
					if (buffer[3] == 1 && buffer[5] == 1)
					{
						// Indexes run from 0 to 24 for 25 points. Accepting index 23 moves on to
						// 24, while accepting index 24 ends calibration.
						if (calib.pointIndex < 24)
						{
							calib.pointIndex++;
							Calib25Pts.calibView.drawTarget();
						}
						else { // calibration done
							 Calib25Pts.calibView.showWriting();
							 Native.abortAutoCalib();
							 calib.closeDevice();
							 SystemClock.sleep(1000);
							 calib.onCalibFinished();
						}
					}
					else
					{
						Native.abortAutoCalib();
						calib.closeDevice();
						Drawable icon = calib.getResources().getDrawable(R.drawable.ic_bullet_key_permission);
						CharSequence title = calib.getResources().getText(R.string.str_sorry);
						CharSequence text = calib.getResources().getText(R.string.str_calib_failed);
						calib.showAlertDialog(icon, title, text, calib.errorListener);
					}
					break;

			case 2:	// return USB device information
					String type = bundle.getString("TypeName");
					if (type.indexOf("ESC7700", 0) != -1)
					{
						if(Native.setSCAPFilter(1) < 0)
						{
							Native.abortAutoCalib();
							calib.closeDevice();
							Drawable icon = calib.getResources().getDrawable(R.drawable.ic_bullet_key_permission);
							CharSequence title = calib.getResources().getText(R.string.str_sorry);
							CharSequence text = calib.getResources().getText(R.string.str_not_esc);
							calib.showAlertDialog(icon, title, text, calib.errorListener);
						}
						else
						{
							calib.filterMode = 1;
							calib.startCalibration();
							Calib25Pts.calibView.drawTarget();
						}
					}
					else
					{
						calib.filterMode = 2;
						calib.startCalibration();
						Calib25Pts.calibView.drawTarget();
					}
					calib.progressDialog.dismiss();
					break;
			default:
                    super.handleMessage(msg);
                    break;
		}
	}
}
