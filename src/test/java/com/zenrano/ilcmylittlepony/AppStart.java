package com.zenrano.ilcmylittlepony;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.zenrano.ilcmylittlepony.activity.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric from its launcher (README: the start command), lets the splash
 * run out, prints what the main menu shows and writes a picture of its window to
 * target/main_menu.png. Not one of the tests: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		MainMenuActivity menu = Host.launch();
		Host.run(Duration.ofSeconds(3));

		TextView version = menu.findViewById(R.id.version);
		View works = menu.findViewById(R.id.main_menu_work_ib);
		View splash = menu.findViewById(R.id.main_menu_splash_iv);
		System.out.println("Main menu: version text \"" + version.getText() + "\", works button "
				+ (works.isEnabled() ? "on" : "off") + ", splash "
				+ (splash.getVisibility() == View.VISIBLE ? "showing" : "gone"));

		View window = menu.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		File file = new File("target/main_menu.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the window: " + file.getAbsolutePath());
	}
}
