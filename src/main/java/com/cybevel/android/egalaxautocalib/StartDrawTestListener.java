/*
 * Dialog button handler that leaves 25-point calibration for the draw test. It passes MODE 3 in
 * the extras, where the main menu passes 0, then finishes the calibration activity.
 */
package com.cybevel.android.egalaxautocalib;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

final class StartDrawTestListener implements DialogInterface.OnClickListener {
    final Calib25Pts calib;
	
	StartDrawTestListener(Calib25Pts c) {
		calib = c;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putInt("MODE", 3);
		intent.putExtras(b);
		intent.setClass(calib, DrawTest.class);
		calib.startActivity(intent);
		calib.finish();
	}
}
