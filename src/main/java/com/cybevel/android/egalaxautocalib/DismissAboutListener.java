/*
 * Empty handler for the About dialog's OK button; the AlertDialog dismisses itself when the button
 * is clicked.
 */
package com.cybevel.android.egalaxautocalib;

import android.content.DialogInterface;

final class DismissAboutListener implements DialogInterface.OnClickListener {
    final eGalaxAutoCalib activity;
	
	DismissAboutListener(eGalaxAutoCalib a) {
		activity = a;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) { }
}
