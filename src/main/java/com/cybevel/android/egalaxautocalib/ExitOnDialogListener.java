/*
 * Button handler for the dialog from showConnectionFailure. It finishes the activity and then
 * kills the app's own process.
 */
package com.cybevel.android.egalaxautocalib;

import android.content.DialogInterface;

final class ExitOnDialogListener implements DialogInterface.OnClickListener {
    final eGalaxAutoCalib activity;
	
	ExitOnDialogListener( eGalaxAutoCalib a) {
		activity = a;
	}
     
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		activity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
