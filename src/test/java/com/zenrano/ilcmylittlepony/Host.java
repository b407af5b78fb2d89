package com.zenrano.ilcmylittlepony;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.zenrano.ilcmylittlepony.activity.MainMenuActivity;
import com.zenrano.ilcmylittlepony.activity.MyApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * The host's part of running the app under Robolectric, shared by the start and the tests: frames
 * come as the clock moves, the media is playable, the app is started from its launcher and
 * screens are opened from the intents that the app starts.
 */
public final class Host {

	public static final Duration FRAME = Duration.ofMillis(16);

	private Host() {
	}

	/** Starts the app as a device does: the application from the manifest, then the launcher. */
	public static MainMenuActivity launch() {
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(FRAME);
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return (MainMenuActivity) open(launcher);
	}

	/** Lets the given time pass on the main thread, a frame at a time. */
	public static void run(Duration duration) {
		for (long t = 0; t < duration.toMillis(); t += FRAME.toMillis()) {
			shadowOf(Looper.getMainLooper()).idleFor(FRAME);
		}
	}

	/** Waits, as a user would, until the application has parsed its data. */
	public static MyApplication waitForData(Activity activity) throws InterruptedException {
		MyApplication app = (MyApplication) activity.getApplication();
		for (int i = 0; i < 200 && (app.templateList == null || app.colorList == null); i++) {
			Thread.sleep(50);
		}
		assertNotNull("data parsed", app.colorList);
		return app;
	}

	/** Opens the screen that the activity started last of the given kind. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> screen) {
		Intent intent;
		do {
			intent = shadowOf(from).getNextStartedActivity();
			assertNotNull(screen.getSimpleName() + " started", intent);
		} while (!screen.getName().equals(intent.getComponent().getClassName()));
		return (T) open(intent);
	}

	/** Runs the started activity through its whole start, then the frames that follow. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			run(FRAME);
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** A finger down and up at (x, y) of the view. */
	public static void tap(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	public static boolean touch(View view, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		boolean handled = view.dispatchTouchEvent(event);
		event.recycle();
		return handled;
	}
}
