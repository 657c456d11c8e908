package com.cybevel.android.egalaxautocalib;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.function.BooleanSupplier;

/** The stand-in controller's directory (EGALAX_DEVICE), set up and read back by the tests. */
final class Controller {
	static final File DIR = new File(System.getenv("EGALAX_DEVICE"));

	/** Plugs in a controller; null type leaves none plugged in. Clears every other file. */
	static void plug(String type, String model, int interfaceType) {
		for (String name : new String[] { "device", "eeprom", "touches", "log", "calibration" })
			new File(DIR, name).delete();
		if (type != null)
			write("device", "type=" + type + "\nmodel=" + model + "\nfw=1.00.106\ninterface=" + interfaceType + "\n");
	}

	static void write(String name, String text) {
		try {
			Files.write(new File(DIR, name).toPath(), text.getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	static String read(String name) {
		try {
			File file = new File(DIR, name);
			return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The panel reports a touch at screen fractions x, y. */
	static void touch(float x, float y) {
		write("touches", x + " " + y + "\n");
	}

	/** Runs the main looper until the condition holds, for the app's background threads. */
	static void waitFor(String what, BooleanSupplier condition) {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for " + what);
	}
}
