/*
 * Background thread started from the reset-EEPROM menu entry. It reads the device EEPROM,
 * overwrites fixed values in entries 0 to 40, writes the buffer back and resets the firmware. It
 * posts message 2 on success, or message 3 when the read or the write returns nonzero.
 */
package com.cybevel.android.egalaxautocalib;

import android.os.Message;

final class EepromResetThread extends Thread {
    final eGalaxAutoCalib activity;
    
    EepromResetThread(eGalaxAutoCalib a) {
		super();
		activity = a;
	}
	
	@Override
	public final void run() {
		final Message msg = new Message();
		int[] buffer = new int[eGalaxAutoCalib.eepromSize];
		int result = Native.getEEPROMData(buffer);
		if (result == 0){
			buffer[0] = 0x66;
			buffer[1] = 0x66;
			buffer[2] = 1945;
			buffer[3] = 0x66;
			buffer[4] = 0x66;
			buffer[5] = 1945;
			buffer[6] = 1945;
			buffer[7] = 1945;
			// Entries 8 through 32, 25 in all, are zeroed.
			for (int j = 8; j < 33; j++)
				buffer[j] = 0;
			buffer[33] = 0x66;
			buffer[34] = 0x66;
			buffer[35] = 1945;
			buffer[36] = 0x66;
			buffer[37] = 0x66;
			buffer[38] = 1945;
			buffer[39] = 1945;
			buffer[40] = 1945;
			result = Native.setEEPROMData(buffer);
			if (result == 0)
			{
				Native.resetDevFirmware();
				msg.what = 2;
			}
			else
				msg.what = 3;
		}
		else
			msg.what = 3;
		activity.handler.sendMessage(msg);
		Native.closeConnection();
		activity.connectionStatus = 0;
	}
}
