/*
 * Main-thread handler of the menu activity that receives results from DeviceInfoThread and
 * EepromResetThread. Message 1 fills the info grid and classifies the device into deviceType from
 * the type and model strings. That value then sets the menu mode and the activity.mode that
 * MenuItemClickListener checks. Message 2 opens 4-point calibration after a successful EEPROM
 * reset, and message 3 reports a failed reset.
 */
package com.cybevel.android.egalaxautocalib;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;

final class DeviceInfoHandler extends Handler {
    final eGalaxAutoCalib activity;
    
    /**
     * Uses Handler's no-argument constructor, so it binds to the looper of the thread that creates
     * the activity.
     */
    DeviceInfoHandler(eGalaxAutoCalib a){
		activity = a;
	}
    
    @Override
    public final void handleMessage(Message msg) {
        // Every message, including unknown ones, dismisses progressDialog, so the dialog must
        // already be shown. Both worker threads are started only after a progress dialog is
        // created.
        activity.progressDialog.dismiss();
        switch (msg.what) {
            case 1:     // initial menulist and check device type
                {
                	Bundle bundle = msg.getData();
                	activity.infoValues[0] = bundle.getString("TypeName");
                	activity.infoValues[1] = bundle.getString("ModelName");
                	activity.infoValues[2] = bundle.getString("FWVersion");
                	activity.infoGrid.setAdapter(new ArrayAdapter<String>(activity, R.layout.list_item_small, activity.infoValues));
                	activity.infoGrid.refreshDrawableState();
                	
					// typeStr and modelStr still begin with their localized labels, so the checks
					// search for substrings rather than comparing whole strings.
					String typeStr = activity.infoValues[0];
					String modelStr = activity.infoValues[1];
					
					// Rules are tested in order, and the first rule whose type and model
					// substrings both match sets deviceType. A pair that matches no rule gives 0.
					if ((typeStr.indexOf("SAT", 0) != -1) && (modelStr.indexOf("SATURN", 0) != -1) )
						activity.deviceType = 1;
					else if ((typeStr.indexOf("W", 0) != -1) && (modelStr.indexOf("ETR4000", 0) != -1) )
						activity.deviceType = 2;
					else if ((typeStr.indexOf("MER", 0) != -1) && (modelStr.indexOf("MERCURY", 0) != -1) )
						activity.deviceType = 3;
					else if ((typeStr.indexOf("ESCAP7000", 0) != -1) && (modelStr.indexOf("ESCAP7000", 0) != -1) )
						activity.deviceType = 4;
					else if ((typeStr.indexOf("ESC7700", 0) != -1) && (modelStr.indexOf("ESC7700", 0) != -1) )
						activity.deviceType = 5;
					else if ((typeStr.indexOf("Titan", 0) != -1) && (modelStr.indexOf("Titan", 0) != -1) )
						activity.deviceType = 6;
					else if ((typeStr.indexOf("SUN", 0) != -1) && (modelStr.indexOf("SUN", 0) != -1) )
						activity.deviceType = 7;
					else if ((typeStr.indexOf("EMR", 0) != -1) && (modelStr.indexOf("EMR", 0) != -1) )
						activity.deviceType = 8;
					else if ((typeStr.indexOf("PCAP7200", 0) != -1) && (modelStr.indexOf("PCAP", 0) != -1) )
						activity.deviceType = 9;
					else if (((typeStr.indexOf("Venus7700", 0) != -1) || (typeStr.indexOf("VENUS7700", 0) != -1))
							&& ((modelStr.indexOf("Venus", 0) != -1) || (modelStr.indexOf("VENUS", 0) != -1) || (modelStr.indexOf("PCAP", 0) != -1)))
						activity.deviceType = 10;
					else if ((typeStr.indexOf("PCAP7900", 0) != -1) && (modelStr.indexOf("P7900", 0) != -1) )
						activity.deviceType = 11;
					else 
						activity.deviceType = 0;
					
					// deviceType 0 shows the connection-failure dialog, which exits the app. Types
					// 8 to 11 set activity.mode 0, type 1 sets mode 2, and types 2 to 7 set mode
					// 1. For example, deviceType 5 sets menu mode 0 and activity.mode 1, which
					// enables every calibration entry.
					if (activity.deviceType == 0)
						activity.showConnectionFailure();
					else if (activity.deviceType >= 8) {
						activity.menuAdapter.setMode(1);		// only draw test is enabled
						activity.listGrid.setAdapter(activity.menuAdapter);
						activity.listGrid.refreshDrawableState();
						activity.mode = 0;
					} else if (activity.deviceType == 1) {
						activity.menuAdapter.setMode(2);
						activity.listGrid.setAdapter(activity.menuAdapter);
						activity.listGrid.refreshDrawableState();
						activity.mode = 2;
					} else {
						activity.menuAdapter.setMode(0);
						activity.listGrid.setAdapter(activity.menuAdapter);
						activity.listGrid.refreshDrawableState();
						activity.mode = 1;
					}
                }
                break;
            case 2:		// reset EEPROM Data success
				{
					Intent intent = new Intent();
					intent.setClass(activity, Calib4Pts.class);
					activity.startActivity(intent);
					activity.finish();
				}
            	break;
			case 3:		// reset EEPROM Data fail
				{
					activity.getResources().getDrawable(R.drawable.ic_bullet_key_permission);
					CharSequence title = activity.getResources().getText(R.string.app_reseteeprom);
					String message = activity.getResources().getString(R.string.str_reseteeprom_fail);
					activity.showMessage(title, message);
					super.handleMessage(msg);
				}
				break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
