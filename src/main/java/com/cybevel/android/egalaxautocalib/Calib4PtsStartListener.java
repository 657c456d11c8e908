/*
 * Dialog listener that opens DrawTest with MODE 1 in its extras, then finishes this activity so
 * the test screen replaces calibration on the back stack.
 */
package com.cybevel.android.egalaxautocalib;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

final class		Calib4PtsStartListener implements DialogInterface.OnClickListener
{
    final Calib4Pts calib;

    Calib4PtsStartListener(Calib4Pts c)
    {
        calib = c;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    	Intent newIntent=new Intent();
	  	Bundle newBundle=new Bundle();
	  	newBundle.putInt("MODE", 1);	// 1->4pt		
	  	newIntent.putExtras(newBundle);
	  	newIntent.setClass(calib, DrawTest.class);	
		calib.startActivity(newIntent);
		calib.finish();
    }
}
