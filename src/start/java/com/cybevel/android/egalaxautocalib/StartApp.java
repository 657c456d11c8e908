package com.cybevel.android.egalaxautocalib;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app the way Android does, under Robolectric, with the controller stand-in pointed at
 * by EGALAX_DEVICE (stubs/device), prints what the main menu shows and saves the screen as
 * target/screen.png. Run by `mvn -Pstart test`; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws IOException {
		eGalaxAutoCalib menu = Robolectric.buildActivity(eGalaxAutoCalib.class).setup().get();
		Controller.waitFor("device info", () -> menu.progressDialog == null || !menu.progressDialog.isShowing());
		if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != menu.progressDialog)
			System.out.println("Dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		for (String info : menu.infoValues)
			System.out.println(info);
		for (int i = 0; i < menu.menuAdapter.getCount(); i++) {
			TextView label = MainMenuTest.menuLabel(menu, i);
			System.out.println(label.getText() + (label.getCurrentTextColor() == Color.WHITE ? "  (enabled)" : "  (disabled)"));
		}
		View screen = menu.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved as target/screen.png");
	}
}
