/*
 * Dialog listener that closes the four-point calibration activity whichever button was pressed,
 * since which is ignored.
 */
package com.cybevel.android.egalaxautocalib;

import android.content.DialogInterface;

final class		Calib4PtsExitListener implements DialogInterface.OnClickListener
{
    final Calib4Pts calib;

    Calib4PtsExitListener(Calib4Pts c)
    {
        calib = c;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    	calib.finish();
    }
}
