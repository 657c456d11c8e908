/*
 * Button handler for the dialog shown when the startup connection probe fails. It finishes the
 * menu activity and then kills the app's own process.
 */
package com.cybevel.android.egalaxautocalib;

import android.content.DialogInterface;

final class ExitOnConnectFailListener implements DialogInterface.OnClickListener {
	final eGalaxAutoCalib activity;
	
	ExitOnConnectFailListener( eGalaxAutoCalib a) {
		activity = a;
	}
     
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		activity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
