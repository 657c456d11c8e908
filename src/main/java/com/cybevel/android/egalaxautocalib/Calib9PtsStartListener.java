/*
 * Dialog listener that opens DrawTest with MODE 2 in its extras, then finishes this activity so
 * the test screen replaces calibration on the back stack.
 */
package com.cybevel.android.egalaxautocalib;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

final class		Calib9PtsStartListener implements DialogInterface.OnClickListener
{
    final Calib9Pts calib;

    Calib9PtsStartListener(Calib9Pts c)
    {
        calib = c;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    	Intent newIntent=new Intent();
	  	Bundle newBundle=new Bundle();
	  	newBundle.putInt("MODE", 2);	// 2->9pt		
	  	newIntent.putExtras(newBundle);
	  	newIntent.setClass(calib, DrawTest.class);	
		calib.startActivity(newIntent);
		calib.finish();
    }
}
