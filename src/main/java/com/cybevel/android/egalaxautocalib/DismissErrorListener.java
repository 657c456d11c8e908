/*
 * Empty button handler for showMessage dialogs. Clicking an AlertDialog button already dismisses
 * the dialog, so nothing more is needed.
 */
package com.cybevel.android.egalaxautocalib;

import android.content.DialogInterface;

final class DismissErrorListener implements DialogInterface.OnClickListener {
     final eGalaxAutoCalib activity;
	
	DismissErrorListener(eGalaxAutoCalib a) {
		activity = a;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) { }
}
