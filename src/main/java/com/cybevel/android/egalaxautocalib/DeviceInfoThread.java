/*
 * Background thread that reads the firmware version, type name and model name through Native. It
 * then closes the connection and posts message 1 to the activity's handler with the three strings.
 * Each value is appended to its localized label, or "Unknown" is appended when the native call
 * returns no bytes.
 */
package com.cybevel.android.egalaxautocalib;

import android.os.Bundle;
import android.os.Message;

import java.util.Arrays;

final class DeviceInfoThread extends Thread {
    final eGalaxAutoCalib activity;
    
    DeviceInfoThread(eGalaxAutoCalib a) {
		super();
		activity = a;
	}
    
	@Override
	public final void run() {
		byte[] infoBuffer = new byte[32];
		String fwString, typeString, modelnameString;
		String strSATURN = "SATURN";
		String typeInfo = activity.getResources().getString(R.string.str_hw_type);
		String modelInfo = activity.getResources().getString(R.string.str_hw_model);
		String versionInfo = activity.getResources().getString(R.string.str_hw_version);
		Message msg = new Message();
		Bundle bundle = new Bundle();

        Arrays.fill(infoBuffer, 0, 32, (byte)0);
        // The native calls return a byte count. The 32-byte buffer is reused across calls and is
        // cleared only before the first one, so each string is cut to its count. For example, a
        // count of 6 keeps only the first 6 characters and drops leftovers from an earlier call.
        int size = Native.getFWVersion(infoBuffer);
        if (size > 0) {
            fwString = new String(infoBuffer);
            fwString = fwString.substring(0, size);
            versionInfo += fwString;
        } else
            versionInfo += "Unknown";

        size = Native.getTypeName(infoBuffer);
        if (size > 0) {
            typeString = new String(infoBuffer);		
            typeString = typeString.substring(0, size);
            typeInfo += typeString;
        } else
        	typeInfo += "Unknown";

        size = Native.getModelName(infoBuffer);
        if (size > 0)
        {
        	modelnameString = new String(infoBuffer);
        	modelnameString = modelnameString.substring(0, size);
        	if (modelnameString.indexOf("C8051") != -1)
        		modelInfo += strSATURN;
        	else
                modelInfo += modelnameString;
        }
        else
        	modelInfo += "Unknown";

        Native.closeConnection();
        activity.connectionStatus = 0;
        msg.what = 1;
        bundle.putString("FWVersion", versionInfo);
        bundle.putString("TypeName", typeInfo);
        bundle.putString("ModelName", modelInfo);
        msg.setData(bundle);
        activity.handler.sendMessage(msg);
	}
}
