/*
 * Routes taps on the six-entry main menu by position, in the same order the activity fills
 * menuItems. The calibration and EEPROM entries act only when activity.mode allows them; otherwise
 * the tap is ignored. Each launch finishes the menu activity, so the chosen activity replaces it.
 */
package com.cybevel.android.egalaxautocalib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

final class MenuItemClickListener implements AdapterView.OnItemClickListener {
    final eGalaxAutoCalib activity;
	
	MenuItemClickListener(eGalaxAutoCalib a) {
		activity = a;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch(position){
			case 0:		// Draw Test
				{
					Intent intent = new Intent();
					Bundle b = new Bundle();
					b.putInt("MODE", 0);
					intent.putExtras(b);
					intent.setClass(activity, DrawTest.class);
					activity.startActivity(intent);
					activity.finish();
				}
				break;
			case 1:		// 4 Points Calibration
				// Mode above 0 covers both 1 and 2, so 4-point calibration works for either. The
				// 9- and 25-point entries need mode exactly 1.
				if (activity.mode > 0)
				{
					Intent intent = new Intent();
					intent.setClass(activity, Calib4Pts.class);
					activity.startActivity(intent);
					activity.finish();
				}
				break;
			case 2:		// 9 Points Calibration
				if (activity.mode == 1)
				{
					Intent intent = new Intent();
					intent.setClass(activity, Calib9Pts.class);
					activity.startActivity(intent);
					activity.finish();
				}
				break;
			case 3:		// 25 Points Calibration
				if (activity.mode == 1)
				{
					Intent intent = new Intent();
					intent.setClass(activity, Calib25Pts.class);
					activity.startActivity(intent);
					activity.finish();
				}
				break;
			case 4:		// Reset EEPROM Data
				if (activity.mode > 0)
				{
					// EepromResetThread closes this connection after it posts its result, and
					// DeviceInfoHandler handles that result message.
					activity.connectionStatus = Native.openConnection(1);
					if (activity.connectionStatus > 0)
					{
						// The progress dialog is indeterminate and not cancelable;
						// DeviceInfoHandler dismisses it when any message arrives.
						activity.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.str_wait_title), activity.getString(R.string.str_wait_notouch_msg), true, false);
						new EepromResetThread(activity).start();
					}
				}
				break;
			case 5:		// About
				new AlertDialog.Builder(activity)
					.setTitle(R.string.app_about)
					.setMessage(R.string.app_about_msg)
					.setPositiveButton(R.string.str_ok, new DismissAboutListener(activity))
					.show();
				break;
		}
	}
}
