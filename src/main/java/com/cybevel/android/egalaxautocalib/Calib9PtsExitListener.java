/*
 * Dialog listener that closes the nine-point calibration activity whichever button was pressed,
 * since which is ignored.
 */
package com.cybevel.android.egalaxautocalib;

import android.content.DialogInterface;

final class		Calib9PtsExitListener implements DialogInterface.OnClickListener
{
    final Calib9Pts calib;

    Calib9PtsExitListener(Calib9Pts c)
    {
        calib = c;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    	calib.finish();
    }
}
