/*
 * Background thread that reads the device type name and posts it as message 2 to
 * Calib25Pts.calibHandler, which uses it to choose the filter mode. The full 32-byte buffer is
 * converted without trimming, so trailing bytes stay in the string; the handler only searches it
 * for a substring.
 */
package com.cybevel.android.egalaxautocalib;

import android.os.Bundle;
import android.os.Message;

final class TypeNameThread extends Thread {
    final Calib25Pts calib;
	
	TypeNameThread(Calib25Pts c) {
		super();
		calib = c;
	}
	
	@Override
	public final void run() {
		byte[] buffer = new byte[32];
		Message msg = new Message();
		Bundle bundle = new Bundle();
		
        int size = Native.getTypeName(buffer);
        if (size > 0)
        	bundle.putString("TypeName", new String(buffer));
        else
       	 	bundle.putString("TypeName", "Unknown");

        msg.what = 2;
        msg.setData(bundle);
        Calib25Pts.calibHandler.sendMessage(msg);
	}
}
