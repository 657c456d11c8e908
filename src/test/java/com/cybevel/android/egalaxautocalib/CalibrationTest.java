/*
 * Drives the four-, nine- and twenty-five-point calibration activities under Robolectric by
 * appending touches to the controller directory through Controller, then polling the main looper
 * until the activity moves its pointIndex to the next target. When the last target is touched the
 * activity finishes and starts DrawTest, whose MODE extra is 1, 2 or 3 for 4, 9 or 25 points.
 * DrawTest is then built from that intent, and its rects are tapped to check the save, retry and
 * back paths. The log and calibration files tell which device calls were made. Controller.plug
 * clears those files, so each check reads only what followed its own plug.
 */
package com.cybevel.android.egalaxautocalib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import java.util.function.IntSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CalibrationTest {

	/** Presses and releases inside rect on the draw test's view. */
	static void tap(DrawTest drawTest, RectF rect) {
		// The touch goes to the frame's first child, at the rect's centre, with down and up
		// sharing one timestamp.
		FrameLayout frame = drawTest.findViewById(R.id.FrameLayout01);
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			frame.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, action, rect.centerX(), rect.centerY(), 0));
	}

	/** Touches each of the points targets (rows from the bottom up) and returns the intent that opens the draw test. */
	static Intent calibrate(Activity calib, int points, IntSupplier pointIndex) {
		// The grid fractions serve as both x and y positions; four points use the corner table
		// instead.
		float[] grid = points == 4 ? null : points == 9 ? new float[] { .05f, .5f, .95f } : new float[] { .05f, .25f, .5f, .75f, .95f };
		// The corners are taken in this order: bottom-left, bottom-right, top-right, top-left,
		// with y growing downward.
		float[][] four = { { .05f, .95f }, { .95f, .95f }, { .95f, .05f }, { .05f, .05f } };
		for (int i = 0; i < points; i++) {
			// With n grid values, x is grid[i % n] and y is grid[n - 1 - i / n], so each row runs
			// left to right, starting at the bottom. For nine points, i = 0 gives (.05, .95), and
			// i = 4 gives (.5, .5).
			if (grid == null)
				Controller.touch(four[i][0], four[i][1]);
			else
				Controller.touch(grid[i % grid.length], grid[grid.length - 1 - i / grid.length]);
			// The next touch is sent only after pointIndex reaches it, so each touch is read
			// against its own target. The lambda needs this copy because i changes.
			int next = i + 1;
			if (next < points)
				Controller.waitFor("target " + next, () -> pointIndex.getAsInt() == next);
		}
		// The last touch has no next index to wait for, so the run's end is taken from the
		// activity finishing.
		Controller.waitFor("draw test", () -> calib.isFinishing());
		return shadowOf(calib).getNextStartedActivity();
	}

	private static Calib4Pts startFourPoints(String type, String model, int interfaceType) {
		Controller.plug(type, model, interfaceType);
		Calib4Pts calib = Robolectric.buildActivity(Calib4Pts.class).setup().get();
		// The type probe runs off the main thread while the progress dialog is up, so the
		// calibration is ready only once that dialog closes.
		Controller.waitFor("type probe", () -> !calib.progressDialog.isShowing());
		return calib;
	}

	private static String latestMessage() {
		// The latest dialog may still be the probe's progress dialog, so only another kind counts
		// as the message.
		Controller.waitFor("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void fourPointRunEndsInDrawTestAndOffTargetTouchFails() {
		Calib4Pts calib = startFourPoints("ESC7700", "ESC7700-K", 1);
		Intent drawTest = calibrate(calib, 4, () -> calib.pointIndex);
		assertEquals(DrawTest.class.getName(), drawTest.getComponent().getClassName());
		assertEquals(1, drawTest.getExtras().getInt("MODE"));

		Calib4Pts failing = startFourPoints("ESC7700", "ESC7700-K", 1);
		// The centre is off the first target, the bottom-left corner, so the run fails and stays
		// at index 0.
		Controller.touch(.5f, .5f);
		assertEquals(failing.getString(R.string.str_calib_failed), latestMessage());
		assertEquals(0, failing.pointIndex);
	}

	/** A pause that does not finish (screen off) keeps the run going; leaving ends the handler thread. */
	@Test
	public void nineAndTwentyFivePointRunsSurviveAPauseAndEndInDrawTest() {
		Controller.plug("ESC7700", "ESC7700-K", 1);
		ActivityController<Calib9Pts> nineScreen = Robolectric.buildActivity(Calib9Pts.class).setup();
		Calib9Pts nine = nineScreen.get();
		Controller.waitFor("type probe", () -> !nine.progressDialog.isShowing());
		// A pause that is followed by resume does not finish the activity, so the run must carry
		// on.
		nineScreen.pause().resume();
		assertEquals(2, calibrate(nine, 9, () -> nine.pointIndex).getExtras().getInt("MODE"));
		// This pause comes after calibrate saw the activity finishing, so it is the one that stops
		// the static handler's thread.
		nineScreen.pause();
		Controller.waitFor("handler thread end", () -> !Calib9Pts.calibHandler.getLooper().getThread().isAlive());

		ActivityController<Calib25Pts> twentyFiveScreen = Robolectric.buildActivity(Calib25Pts.class).setup();
		Calib25Pts twentyFive = twentyFiveScreen.get();
		Controller.waitFor("type probe", () -> !twentyFive.progressDialog.isShowing());
		twentyFiveScreen.pause().resume();
		assertEquals(3, calibrate(twentyFive, 25, () -> twentyFive.pointIndex).getExtras().getInt("MODE"));
		assertTrue(Controller.read("log").contains("enableAutoCalib(2) = 0"));
	}

	@Test
	public void drawTestSavesOrRetriesTheCalibration() {
		Calib4Pts calib = startFourPoints("ESC7700", "ESC7700-K", 1);
		DrawTest drawTest = Robolectric.buildActivity(DrawTest.class, calibrate(calib, 4, () -> calib.pointIndex)).setup().get();
		tap(drawTest, drawTest.rightRect);
		// The calibration file holds the four touched fractions in touch order, three decimals
		// each.
		assertEquals("0.050 0.950\n0.950 0.950\n0.950 0.050\n0.050 0.050\n", Controller.read("calibration"));
		assertEquals(eGalaxAutoCalib.class.getName(), shadowOf(drawTest).getNextStartedActivity().getComponent().getClassName());

		Calib4Pts again = startFourPoints("ESC7700", "ESC7700-K", 1);
		DrawTest retry = Robolectric.buildActivity(DrawTest.class, calibrate(again, 4, () -> again.pointIndex)).setup().get();
		tap(retry, retry.leftRect);
		assertEquals(Calib4Pts.class.getName(), shadowOf(retry).getNextStartedActivity().getComponent().getClassName());
		assertTrue(Controller.read("log").contains("saveAutoCalib(0) = 0"));
		// The plug at the retry's start deleted the file, so null shows the retry path wrote no
		// calibration.
		assertNull(Controller.read("calibration"));

		Calib4Pts third = startFourPoints("ESC7700", "ESC7700-K", 1);
		DrawTest back = Robolectric.buildActivity(DrawTest.class, calibrate(third, 4, () -> third.pointIndex)).setup().get();
		back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(eGalaxAutoCalib.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
		// The log was cleared by the third plug, so this entry comes from the back key path.
		assertTrue(Controller.read("log").contains("saveAutoCalib(0) = 0"));
	}

	@Test
	public void esc7700FilterAndRs232ReportFormat() {
		// Interface 2 makes the run switch the report format before enabling auto calibration, and
		// set the filter to 1.
		Calib4Pts calib = startFourPoints("ESC7700", "ESC7700-K", 2);
		assertEquals(1, calib.filterMode);
		assertTrue(Controller.read("log").contains("setRS232ReportFormat(0, 1) = 0\nenableAutoCalib(0) = 0"));
		assertTrue(Controller.read("log").contains("setSCAPFilter(1) = 0"));
		calib.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Leaving with back sets the report format back to 1 and turns the filter off.
		assertTrue(Controller.read("log").contains("setRS232ReportFormat(1, 1) = 0"));
		assertTrue(Controller.read("log").contains("setSCAPFilter(0) = 0"));

		// The type is the same but the model differs, and that alone yields the not-ESC message.
		Calib4Pts other = startFourPoints("ESC7700", "PCAP-M", 1);
		assertEquals(other.getString(R.string.str_not_esc), latestMessage());
	}
}
