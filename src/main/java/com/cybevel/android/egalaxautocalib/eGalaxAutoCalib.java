/*
 * Main menu activity that shows device info and a six-entry menu. It checks that the device
 * connection opens, then starts DeviceInfoThread to fill in the info and decide which menu entries
 * work. Results come back on the DeviceInfoHandler stored in handler, and menu taps go to
 * MenuItemClickListener. The devValid flag is saved in shared preferences on pause, so once a
 * probe has succeeded, later launches skip it.
 */
package com.cybevel.android.egalaxautocalib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

public class eGalaxAutoCalib extends Activity {
    final private String iconKey = "icon";
    final private String textKey = "text";
    private boolean devValid = false;

    /**
     * Number of ints that EepromResetThread reads from and writes to the EEPROM; that thread sets
     * entries 0 to 40.
     */
    static int eepromSize = 64;
    /**
     * Holds type, model and firmware version, in that order. Each starts as its label, and
     * DeviceInfoHandler replaces it with the label plus the value.
     */
    String[] infoValues = new String[3];
    private String[] menuItems = new String[6];
    GridView listGrid;
    GridView infoGrid;
    MenuAdapter menuAdapter;
    ProgressDialog progressDialog;

    /**
     * 0 until DeviceInfoHandler classifies the device; values 1 to 11 identify which type/model
     * rule matched.
     */
    int deviceType = 0;
    /**
     * Menu gate read by MenuItemClickListener. 0 allows only the draw test and About, 1 allows
     * every entry, and 2 allows all but 9- and 25-point calibration.
     */
    int mode = 1;
    /**
     * Positive while a Native connection is open; whichever code closes the connection resets it
     * to 0.
     */
    int connectionStatus = 0;
    Handler handler = new DeviceInfoHandler(this);

	final void showConnectionFailure() {
		new AlertDialog.Builder(this)
			.setIcon(R.drawable.ic_menu_close_clear_cancel)
			.setTitle(R.string.str_sorry)
			.setMessage(R.string.str_connection_fail)
			.setPositiveButton(R.string.str_close, new ExitOnDialogListener(this))
			.show();
	}
	
	public final void showMessage(CharSequence title, CharSequence message) {
			new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.str_close, new DismissErrorListener(this))
				.show();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		setTitle(R.string.app_title);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		infoGrid = findViewById(R.id.info_grid_view);
		infoGrid.setNumColumns(3);
		infoValues[0] = getResources().getString(R.string.str_hw_type); 
		infoValues[1] = getResources().getString(R.string.str_hw_model);
		infoValues[2] = getResources().getString(R.string.str_hw_version);
		infoGrid.setAdapter(new ArrayAdapter<String>(this, R.layout.list_item_small, infoValues));
		infoGrid.refreshDrawableState();
		
		listGrid = findViewById(R.id.grid_view_list);
		// one column for grid view
		listGrid.setNumColumns(1);
		// init grid values
		menuItems[0] = getResources().getString(R.string.app_drawtest);
		menuItems[1] = getResources().getString(R.string.app_calib4pts);
		menuItems[2] = getResources().getString(R.string.app_calib9pts);
		menuItems[3] = getResources().getString(R.string.app_calib25pts);
		menuItems[4] = getResources().getString(R.string.app_reseteeprom);
		menuItems[5] = getResources().getString(R.string.app_about);
		// create adapter binding grid values
		menuAdapter = new MenuAdapter(this, menuItems);
		listGrid.setAdapter(menuAdapter);

		listGrid.setOnItemClickListener(new MenuItemClickListener(this));
        TextView copyrightText = findViewById(R.id.copyright_text);
        copyrightText.setText(getResources().getString(R.string.str_copyright_msg));
		
		// check stored device status  
		SharedPreferences settings = getSharedPreferences("Resistant_Settings", MODE_PRIVATE);
		devValid = settings.getBoolean("DevValid", false);
		// The probe runs only when no earlier run recorded success. On success, its connection is
		// closed again before the real open below.
		if (!devValid)
        {
            connectionStatus = Native.openConnection(1);
            if (connectionStatus <= 0) {
                devValid = false;
                new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_menu_close_clear_cancel)
                    .setTitle(R.string.str_sorry)
                    .setMessage(R.string.str_connection_fail)
                    .setPositiveButton(R.string.str_close, new ExitOnConnectFailListener(this))
                    .show();
                return;
            } else {
                devValid = true;
                Native.closeConnection();
                connectionStatus = 0;
            }
        }

        // The connection is opened again after a probe that succeeded or did not run;
        // DeviceInfoThread closes it when done.
        connectionStatus = Native.openConnection(1);

		if (connectionStatus > 0)
		{
			progressDialog = ProgressDialog.show(this, getString(R.string.str_wait_title), getString(R.string.str_wait_msg), true, false);
			new DeviceInfoThread(this).start();
			// get device information and initial menulist information
		}
		else
			showConnectionFailure();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				// Back both finishes the activity and ends the whole process, so no other activity
				// of the app keeps running.
				android.os.Process.killProcess(android.os.Process.myPid());
				handled = true;
				break;
	 
			default:
				handled = super.onKeyDown(keyCode, event);
				break;
		}		
		return handled;
	}

    @Override
    protected void onPause() {
        super.onPause();
        // remember whether the device connection was valid
        SharedPreferences settings = getSharedPreferences("Resistant_Settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("DevValid", devValid);
        editor.commit();

    }
}
