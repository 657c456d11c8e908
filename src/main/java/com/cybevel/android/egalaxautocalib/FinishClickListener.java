/*
 * Dialog button handler that closes the 25-point calibration activity without starting another
 * activity.
 */
package com.cybevel.android.egalaxautocalib;

import android.content.DialogInterface;

final class FinishClickListener implements DialogInterface.OnClickListener {
    final Calib25Pts calib;
	
	FinishClickListener(Calib25Pts c) {
		calib = c;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		calib.finish();
	}
}
