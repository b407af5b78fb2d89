package com.zenrano.ilcmylittlepony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.zenrano.ilcmylittlepony.DB.DrawingDBService;
import com.zenrano.ilcmylittlepony.activity.BaseActivity;
import com.zenrano.ilcmylittlepony.activity.MainMenuActivity;
import com.zenrano.ilcmylittlepony.activity.MyApplication;
import com.zenrano.ilcmylittlepony.activity.TDrawingActivity;
import com.zenrano.ilcmylittlepony.activity.TemplateListActivity;
import com.zenrano.ilcmylittlepony.util.SwitchUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The host's part of running the app under Robolectric, shared by the start and the tests: frames
 * come as the clock moves, the media is playable, the app is started from its launcher and
 * screens are opened from the intents that the app starts.
 */
public final class Host {

	public static final Duration FRAME = Duration.ofMillis(16);

	private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new HashMap<>();

	private Host() {
	}

	/** Starts the app as a device does: the application from the manifest, then the launcher. */
	public static MainMenuActivity launch() {
		// a new process: the app's static state starts afresh
		try {
			Field service = DrawingDBService.class.getDeclaredField("mDBService");
			service.setAccessible(true);
			service.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		SwitchUtil.music_switch = true;
		CONTROLLERS.clear();
		BaseActivity.setNeedCheckApi(false);
		// frames come only as the clock moves: unpaused, Robolectric runs a frame at once for each
		// frame asked for, and the play button's endless animation would never let the thread rest
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(FRAME);
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return (MainMenuActivity) open(launcher);
	}

	/**
	 * Lets the given time pass on the main thread. Each task takes a millisecond, as work takes
	 * time on a device, so a task that posts itself until a time has passed (a Gallery's fling)
	 * comes to its end.
	 */
	public static void run(Duration duration) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = SystemClock.uptimeMillis() + duration.toMillis();
		while (SystemClock.uptimeMillis() < end) {
			long now = SystemClock.uptimeMillis();
			long next = looper.getNextScheduledTaskTime().toMillis();
			if (next != 0 && next <= now) {
				looper.runOneTask();
				ShadowSystemClock.advanceBy(Duration.ofMillis(1));
			} else {
				long until = Math.min(end, now + FRAME.toMillis());
				ShadowSystemClock.advanceBy(Duration.ofMillis((next == 0 ? until : Math.min(until, next)) - now));
			}
		}
	}

	/** From the start to the template list. */
	public static TemplateListActivity templateList() throws InterruptedException {
		return play(launch());
	}

	/** From the main menu to the template list: the splash runs out, the data is parsed, Play is tapped. */
	public static TemplateListActivity play(MainMenuActivity menu) throws InterruptedException {
		run(Duration.ofSeconds(3));
		waitForData(menu);
		menu.findViewById(R.id.main_menu_play_ib).performClick();
		return follow(menu, TemplateListActivity.class);
	}

	/** From the template list to the colouring screen: a tap on the template at the position. */
	public static TDrawingActivity draw(TemplateListActivity list, int position) {
		run(Duration.ofSeconds(1));
		Gallery gallery = list.findViewById(R.id.template_list_gallery);
		gallery.performItemClick(gallery.getAdapter().getView(position, null, gallery), position, position);
		return follow(list, TDrawingActivity.class);
	}

	/** The user has seen the template list's intro before (preference init_app). */
	public static void skipIntro() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("init_app", false).commit();
	}

	/**
	 * Colour mode, the swatch at the index of the colour dish, a tap on the picture at (x, y). The
	 * fill runs on a thread of its own and shows the save button when done.
	 */
	public static void fill(TDrawingActivity drawing, int swatch, int x, int y) throws InterruptedException {
		if (drawing.findViewById(R.id.t_drawing_color_dish_sv).getVisibility() != View.VISIBLE) {
			drawing.findViewById(R.id.t_drawing_colour_dish_ib).performClick();
		}
		((ViewGroup) drawing.findViewById(R.id.t_drawing_color_dish_ll)).getChildAt(swatch).performClick();
		View save = drawing.findViewById(R.id.save_ib);
		save.setVisibility(View.GONE);
		touch(drawing.findViewById(R.id.t_drawing_t_png_iv), MotionEvent.ACTION_DOWN, x, y);
		for (int i = 0; i < 1000 && save.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(10);
			run(FRAME);
		}
		assertEquals(View.VISIBLE, save.getVisibility());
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

	/** Opens the screen of the given kind that the app started last; the other starts are dropped. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> screen) {
		Intent found = null;
		for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
			if (found == null && screen.getName().equals(intent.getComponent().getClassName())) {
				found = intent;
			}
		}
		assertNotNull(screen.getSimpleName() + " started", found);
		return (T) open(found);
	}

	/** Runs the started activity through its whole start, then the frames that follow. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			CONTROLLERS.put(controller.get(), controller);
			run(FRAME);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The user leaves the screen, for another screen or the home screen. */
	public static void leave(Activity screen) {
		CONTROLLERS.get(screen).pause().stop();
		run(FRAME);
	}

	/** The user comes back to a screen that was left. */
	public static void comeBack(Activity screen) {
		CONTROLLERS.get(screen).restart().resume();
		run(FRAME);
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
