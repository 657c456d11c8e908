/*
 * Tests the main menu activity by plugging a controller through Controller, building the activity
 * and waiting for its device info progress dialog to close. The test then reads infoValues and the
 * labels that menuAdapter binds. An entry counts as enabled when its label is white. Clicks on
 * grid entries are checked by the activity they start, or by the dialog they show, through
 * Robolectric shadows.
 */
package com.cybevel.android.egalaxautocalib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	static eGalaxAutoCalib startMenu(String type, String model) {
		Controller.plug(type, model, 1);
		eGalaxAutoCalib menu = Robolectric.buildActivity(eGalaxAutoCalib.class).setup().get();
		// With no controller plugged in, the wait is skipped, and the caller reads the failure
		// dialog at once.
		if (type != null)
			Controller.waitFor("device info", () -> !menu.progressDialog.isShowing());
		return menu;
	}

	/** The label of menu entry i as MenuAdapter binds it. */
	static TextView menuLabel(eGalaxAutoCalib menu, int i) {
		return menu.menuAdapter.getView(i, null, menu.listGrid).findViewById(R.id.myCheckedTextView1);
	}

	private static String enabledEntries(eGalaxAutoCalib menu) {
		StringBuilder enabled = new StringBuilder();
		// Only indices 0 to 5 are checked. Each white label adds its index, so "0145" means
		// entries 0, 1, 4 and 5 are enabled.
		for (int i = 0; i < 6; i++) {
			if (menuLabel(menu, i).getCurrentTextColor() == Color.WHITE)
				enabled.append(i);
		}
		return enabled.toString();
	}

	private static String latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void showsControllerInfoAndEnablesEntriesByDeviceClass() {
		eGalaxAutoCalib menu = startMenu("ESC7700", "ESC7700-K");
		assertEquals("Type: ESC7700", menu.infoValues[0]);
		assertEquals("Model: ESC7700-K", menu.infoValues[1]);
		assertEquals("Version: 1.00.106", menu.infoValues[2]);
		assertEquals("012345", enabledEntries(menu));

		menu = startMenu("SAT", "C8051F340");
		// A SAT controller with model C8051F340 is shown as SATURN.
		assertEquals("Model: SATURN", menu.infoValues[1]);
		assertEquals("0145", enabledEntries(menu));
		// A grey row that the grid hands back for reuse shows the new entry, in white.
		android.view.View greyRow = menu.menuAdapter.getView(2, null, menu.listGrid);
		TextView recycled = menu.menuAdapter.getView(4, greyRow, menu.listGrid).findViewById(R.id.myCheckedTextView1);
		assertEquals(" " + menu.getString(R.string.app_reseteeprom) + " " + Color.WHITE, recycled.getText() + " " + recycled.getCurrentTextColor());
		// Entry 2 is grey for this controller, so clicking it starts nothing.
		menu.listGrid.performItemClick(null, 2, 2);
		assertEquals(null, shadowOf(menu).getNextStartedActivity());

		menu = startMenu("PCAP7200", "PCAP-M");
		assertEquals("05", enabledEntries(menu));
		menu.listGrid.performItemClick(null, 1, 1);
		assertEquals(null, shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void connectionFailureDialogEndsTheApp() {
		eGalaxAutoCalib menu = startMenu(null, null);
		assertEquals(menu.getString(R.string.str_connection_fail), latestMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the work posted by the button click run before finishing is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(menu.isFinishing());

		// Without the reset, the dialog from the previous start would still be the latest one
		// read.
		ShadowAlertDialog.reset();
		menu = startMenu("XYZ", "ABC");
		assertEquals(menu.getString(R.string.str_connection_fail), latestMessage());
	}

	@Test
	public void drawTestBackReturnsToMenu() {
		eGalaxAutoCalib menu = startMenu("ESC7700", "ESC7700-K");
		menu.listGrid.performItemClick(null, 0, 0);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		// Entry 0 opens DrawTest with MODE 0, and its right rect leads back to the menu.
		assertEquals(0, intent.getExtras().getInt("MODE"));
		DrawTest drawTest = Robolectric.buildActivity(DrawTest.class, intent).setup().get();
		CalibrationTest.tap(drawTest, drawTest.rightRect);
		assertEquals(eGalaxAutoCalib.class.getName(), shadowOf(drawTest).getNextStartedActivity().getComponent().getClassName());
		assertTrue(drawTest.isFinishing());
	}

	@Test
	public void resetEepromWritesResetValuesAndOpensFourPointCalibration() {
		eGalaxAutoCalib menu = startMenu("ESC7700", "ESC7700-K");
		// The file is filled with 64 lines of 7, so any value the reset leaves alone is still 7.
		Controller.write("eeprom", "7\n".repeat(64));
		menu.listGrid.performItemClick(null, 4, 4);
		Controller.waitFor("Calib4Pts", () -> menu.isFinishing());
		assertEquals(Calib4Pts.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		String[] values = Controller.read("eeprom").trim().split("\n");
		// Values 0 to 8 and 32 to 40 are rewritten, and values 41 to 63 keep their 7. Values 9 to
		// 31 are not checked.
		assertEquals("102 102 1945 102 102 1945 1945 1945 0", String.join(" ", java.util.Arrays.copyOfRange(values, 0, 9)));
		assertEquals("0 102 102 1945 102 102 1945 1945 1945", String.join(" ", java.util.Arrays.copyOfRange(values, 32, 41)));
		assertEquals("7 ".repeat(23).trim(), String.join(" ", java.util.Arrays.copyOfRange(values, 41, 64)));
		assertTrue(Controller.read("log").contains("resetDevFirmware() = 0"));

		// The plug here deleted the eeprom file and nothing rewrites it, so the reset reports
		// failure and the menu stays open.
		eGalaxAutoCalib failing = startMenu("ESC7700", "ESC7700-K");
		failing.listGrid.performItemClick(null, 4, 4);
		Controller.waitFor("failure message", () -> !failing.progressDialog.isShowing());
		assertEquals(failing.getString(R.string.str_reseteeprom_fail), latestMessage());
		assertFalse(failing.isFinishing());
	}

	@Test
	public void aboutShowsItsDialogAndOkDismissesIt() {
		eGalaxAutoCalib menu = startMenu("ESC7700", "ESC7700-K");
		menu.listGrid.performItemClick(null, 5, 5);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(menu.getString(R.string.app_about_msg), latestMessage());
		about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the dismissal that the OK click posted before isShowing is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(about.isShowing());
	}
}
