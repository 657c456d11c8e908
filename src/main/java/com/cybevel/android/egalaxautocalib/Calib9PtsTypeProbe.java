/*
 * Background thread that asks native code for the controller type name in a 32-byte buffer and
 * posts it to the nine-point handler as message 2, sending "Unknown" when the call returns zero or
 * less.
 */
package com.cybevel.android.egalaxautocalib;

import android.os.Bundle;
import android.os.Message;

final class Calib9PtsTypeProbe extends Thread
{
   
    final Calib9Pts calib;
    
    Calib9PtsTypeProbe(Calib9Pts c)
    {
        calib = c;
    }

    @Override
    public final void run()
    {
    	byte[] tName = new byte[32];
    	Message msg = new Message();
	    Bundle b=new Bundle();
    	if( Native.getTypeName(tName) > 0 )
    	{
    		b.putString("TypeName", new String(tName));
    	}
    	else
    		b.putString("TypeName", "Unknown");	
    	msg.what=2;		// type name found
	    msg.setData(b);
	    Calib9Pts.calibHandler.sendMessage(msg);
    }
}
