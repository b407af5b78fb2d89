/*
 * Tests the template list screen: the coverflow gallery with stars, locks, names and best scores,
 * taps that open a template or sway a lock, the paged grid with its buttons, swipes and taps, the
 * first-run intro, and the unlock play after a save. Stars are seeded by writing template records
 * straight into the database. Touches go to the window's decor view in window coordinates, so the
 * whole touch path runs. A reflection helper reads the coverflow scale Gallery3D gives each child.
 */
package com.zenrano.ilcmylittlepony.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zenrano.ilcmylittlepony.DB.DrawingDBService;
import com.zenrano.ilcmylittlepony.Host;
import com.zenrano.ilcmylittlepony.R;
import com.zenrano.ilcmylittlepony.bean.DBTemplate;
import com.zenrano.ilcmylittlepony.others.Gallery3D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class TemplateListTest {

	/**
	 * Writes a template record with the given stars and best score into the app's database, so the
	 * list counts them as earned.
	 */
	private static void saveStars(int templateId, int stars, int history) {
		DBTemplate t = new DBTemplate();
		t.id = templateId;
		t.star_count = stars;
		t.history = history;
		DrawingDBService.getInstance(RuntimeEnvironment.getApplication()).insertTemplate(t);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static int visibility(View parent, int id) {
		return parent.findViewById(id).getVisibility();
	}

	/**
	 * Counts a star as earned when its background came from any drawable other than the empty
	 * star.
	 */
	private static int starsShown(View item) {
		ViewGroup row = item.findViewById(R.id.template_item_star_ll);
		int full = 0;
		for (int i = 0; i < row.getChildCount(); i++) {
			if (shadowOf(row.getChildAt(i).getBackground()).getCreatedFromResId() != R.drawable.star_empty_x2) {
				full++;
			}
		}
		return full;
	}

	/**
	 * Calls Gallery3D's getChildStaticTransformation by reflection for the child showing the given
	 * adapter position, found by subtracting the first visible position, and reads the x scale
	 * from the filled matrix.
	 */
	private static float childScale(Gallery3D gallery, int position) throws Exception {
		Method transformation = Gallery3D.class.getDeclaredMethod("getChildStaticTransformation", View.class, Transformation.class);
		transformation.setAccessible(true);
		Transformation t = new Transformation();
		transformation.invoke(gallery, gallery.getChildAt(position - gallery.getFirstVisiblePosition()), t);
		float[] values = new float[9];
		t.getMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private static Gallery3D gallery(TemplateListActivity list) {
		return list.findViewById(R.id.template_list_gallery);
	}

	private static String startedScreen(TemplateListActivity list) {
		Intent intent = shadowOf(list).getNextStartedActivity();
		// Gives the next started screen as short class name, "@" and its position extra (−1 when
		// absent), or null when nothing started; each call consumes one start.
		return intent == null ? null : intent.getComponent().getShortClassName() + "@" + intent.getIntExtra("position", -1);
	}

	private static View cell(ViewFlipper pages, int page, int row, int column) {
		// Grid pages nest as page, then row, then cell.
		return ((ViewGroup) ((ViewGroup) pages.getChildAt(page)).getChildAt(row)).getChildAt(column);
	}

	/** The middle of the view in window coordinates, where the decor view takes touches. */
	private static float[] middle(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return new float[] {at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
	}

	/** A finger down at the middle of the view, moved across it by dx a frame at a time, and up. */
	private static void swipe(TemplateListActivity list, View view, int dx) {
		float[] from = middle(view);
		long down = SystemClock.uptimeMillis();
		View decor = list.getWindow().getDecorView();
		// Six events: a down, four moves and an up, each dx / 5 further on, so the up lands dx
		// from the middle; a frame runs after each so the gesture detector sees time pass.
		for (int step = 0; step <= 5; step++) {
			int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			decor.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, from[0] + dx * step / 5f, from[1], 0));
			Host.run(Host.FRAME);
		}
		// a page turn blocks touches for a second
		Host.run(Duration.ofMillis(1100));
	}

	private static void tap(TemplateListActivity list, View view) {
		float[] at = middle(view);
		Host.tap(list.getWindow().getDecorView(), at[0], at[1]);
		Host.run(Host.FRAME);
	}

	@Test
	public void coverflowShowsStarsLocksNameScoreAndTotal() throws Exception {
		Host.skipIntro();
		MainMenuActivity menu = Host.launch();
		saveStars(2202, 2, 77);
		TemplateListActivity list = Host.play(menu);
		Host.run(Duration.ofSeconds(1));
		Gallery3D gallery = gallery(list);

		// Fourteen templates, the last of them not open yet.
		assertEquals(14, gallery.getAdapter().getCount());
		// Only template 2202's two stars count, over 39 possible for the 13 openable templates.
		assertEquals("2/39", text(list.getWindow().getDecorView(), R.id.template_list_star_total_tv_));
		assertEquals("Meadow", text(list.getWindow().getDecorView(), R.id.template_list_name_tv));
		// Name and best score follow the selected first template, with 77 as seeded.
		assertEquals("历史最高分:77", text(list.getWindow().getDecorView(), R.id.template_list_score_tv));

		View open = gallery.getAdapter().getView(0, null, gallery);
		assertEquals(View.GONE, visibility(open, R.id.template_item_lock_rl));
		assertEquals(View.VISIBLE, visibility(open, R.id.template_item_star_ll));
		assertEquals(2, starsShown(open));
		// The second template has no record, so no full star.
		assertEquals(0, starsShown(gallery.getAdapter().getView(1, null, gallery)));

		// 3 stars needed, 2 earned: the ring, the star need and the lock
		View locked = gallery.getAdapter().getView(3, null, gallery);
		assertEquals(View.VISIBLE, visibility(locked, R.id.template_item_lock_rl));
		assertEquals("X3", text(locked, R.id.template_item_unlock_stars_tv));
		// The ring is an image view whose drawable must be set.
		assertNotNull(((ImageView) locked.findViewById(R.id.template_item_lock_quan_iv)).getDrawable());
		assertEquals(View.VISIBLE, visibility(locked, R.id.template_item_lock_iv));

		// The last template needs −1 stars: it shows the lock but no ring and no star need.
		View notOpenYet = gallery.getAdapter().getView(13, null, gallery);
		assertEquals(View.GONE, visibility(notOpenYet, R.id.template_item_lock_quan_iv));
		assertEquals(View.GONE, visibility(notOpenYet, R.id.template_item_unlock_stars_tv));
		assertEquals(View.VISIBLE, visibility(notOpenYet, R.id.template_item_lock_iv));

		// the coverflow halves each child's scale for each step from the selected one
		assertEquals(1f, childScale(gallery, 0), 0f);
		assertEquals(0.5f, childScale(gallery, 1), 0f);
		assertEquals(0.25f, childScale(gallery, 2), 0f);

		// Moving right selects the second template; the first, now one step away, drops to half
		// scale, and the labels change to that template's name and a best score of 0.
		gallery.onKeyDown(android.view.KeyEvent.KEYCODE_DPAD_RIGHT, null);
		Host.run(Duration.ofSeconds(1));
		assertEquals(1, gallery.getSelectedItemPosition());
		assertEquals(0.5f, childScale(gallery, 0), 0f);
		assertEquals("Orchard", text(list.getWindow().getDecorView(), R.id.template_list_name_tv));
		assertEquals("历史最高分:0", text(list.getWindow().getDecorView(), R.id.template_list_score_tv));
	}

	@Test
	public void tapOpensAnOpenTemplateAndSwaysTheLockOfALockedOne() throws Exception {
		Host.skipIntro();
		TemplateListActivity list = Host.templateList();
		Host.run(Duration.ofSeconds(1));
		Gallery3D gallery = gallery(list);

		gallery.performItemClick(gallery.getAdapter().getView(2, null, gallery), 2, 2);
		// Position 2 needs no stars, so the click opens the colouring screen with that position.
		assertEquals(".activity.TDrawingActivity@2", startedScreen(list));

		View locked = gallery.getAdapter().getView(3, null, gallery);
		gallery.performItemClick(locked, 3, 3);
		// Position 3 needs 3 stars and none are earned, so nothing starts; its lock gets an
		// animation instead.
		assertNull(startedScreen(list));
		assertNotNull(locked.findViewById(R.id.template_item_lock_iv).getAnimation());
	}

	@Test
	public void gridOpensOnTheSelectedPageAndItsCellsTurnPagesBySwipesAndOpenTemplatesByTaps() throws Exception {
		// the detector's velocity trackers keep the sample times of the tests before
		ShadowSystemClock.advanceBy(Duration.ofDays(1));
		Host.skipIntro();
		TemplateListActivity list = Host.templateList();
		Host.run(Duration.ofSeconds(1));
		View previous = list.findViewById(R.id.template_list_page_previous_ib);
		View next = list.findViewById(R.id.template_list_page_next_ib);
		View gridButton = list.findViewById(R.id.template_list_grid_ib);
		ViewFlipper pages = list.findViewById(R.id.template_list_grid_vf);

		gridButton.performClick();
		assertEquals(View.VISIBLE, pages.getVisibility());
		assertEquals(View.GONE, gallery(list).getVisibility());
		// Fourteen templates at six a page make three pages (6, 6, 2), starting on the page of the
		// selected position 0.
		assertEquals(3, pages.getChildCount());
		assertEquals(0, pages.getDisplayedChild());
		// Previous is hidden on the first page and next on the last.
		assertEquals(View.GONE, previous.getVisibility());
		assertEquals(View.VISIBLE, next.getVisibility());

		next.performClick();
		assertEquals(1, pages.getDisplayedChild());
		next.performClick();
		assertEquals(2, pages.getDisplayedChild());
		assertEquals(View.GONE, next.getVisibility());
		// the third page holds the last two templates and invisible fillers
		assertEquals(View.VISIBLE, cell(pages, 2, 0, 1).getVisibility());
		assertEquals(View.INVISIBLE, cell(pages, 2, 0, 2).getVisibility());
		previous.performClick();
		assertEquals(1, pages.getDisplayedChild());
		// a page turn blocks touches for a second
		Host.run(Duration.ofMillis(1100));

		// templates 1 to 3 need no stars, the rest are locked: swipes across cells open nothing
		swipe(list, cell(pages, 1, 0, 0), 250);
		// A swipe right turns back a page and a swipe left forward; neither opens a template,
		// though the finger started on a cell.
		assertEquals(0, pages.getDisplayedChild());
		swipe(list, cell(pages, 0, 0, 2), -250);
		assertEquals(1, pages.getDisplayedChild());
		assertNull(startedScreen(list));
		// Cell (1, 0, 0) is position 6, locked, so a tap sways its lock instead of opening it.
		tap(list, cell(pages, 1, 0, 0));
		assertNull(startedScreen(list));
		assertNotNull(cell(pages, 1, 0, 0).findViewById(R.id.template_item_lock_iv).getAnimation());
		swipe(list, cell(pages, 1, 0, 0), 250);
		// Back on the first page, cell (0, 0, 1) is position 1, open, so a tap opens it.
		tap(list, cell(pages, 0, 0, 1));
		assertEquals(".activity.TDrawingActivity@1", startedScreen(list));

		gridButton.performClick();
		assertEquals(View.VISIBLE, gallery(list).getVisibility());
		// Switching back shows the gallery and removes the grid pages.
		assertEquals(0, pages.getChildCount());

		// the grid opens on the page of the coverflow's template: two rows of three a page. Each
		// case has a list screen of its own, as Robolectric's ViewFlipper keeps its displayed page
		// through removeAllViews, which a device resets to the first.
		int[][] pageOfPosition = {{6, 1}, {12, 2}};
		for (int[] expected : pageOfPosition) {
			list.onClickBack(null);
			list = (TemplateListActivity) Host.open(new Intent(list, TemplateListActivity.class));
			gallery(list).setSelection(expected[0]);
			Host.run(Duration.ofSeconds(1));
			list.findViewById(R.id.template_list_grid_ib).performClick();
			assertEquals(expected[1], ((ViewFlipper) list.findViewById(R.id.template_list_grid_vf)).getDisplayedChild());
		}
	}

	@Test
	public void introPlaysOnTheFirstRunOnly() throws Exception {
		// Without skipIntro the first run plays the intro: the first item's unlock light shows
		// early and is hidden once it ends.
		TemplateListActivity list = Host.templateList();
		Host.run(Duration.ofMillis(1500));
		View first = gallery(list).getChildAt(0);
		assertEquals(View.VISIBLE, visibility(first, R.id.template_item_unlock_light_iv));
		Host.run(Duration.ofSeconds(3));
		assertEquals(View.GONE, visibility(first, R.id.template_item_unlock_light_iv));
		assertFalse(list.disable);
		// When the intro ends the list takes touches again and stores init_app as false, so the
		// next open skips it.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(list).getBoolean("init_app", true));

		list.onClickBack(null);
		TemplateListActivity again = (TemplateListActivity) Host.open(new Intent(list, TemplateListActivity.class));
		Host.run(Duration.ofMillis(1500));
		assertEquals(View.GONE, visibility(gallery(again).getChildAt(0), R.id.template_item_unlock_light_iv));
		// The second open shows no light and moveCount stays 0.
		assertEquals(0, again.moveCount);
	}

	@Test
	public void unlockAfterASaveFromTheGridPlaysOnEachNewlyOpenTemplateOnly() throws Exception {
		Host.skipIntro();
		TemplateListActivity list = Host.templateList();
		Host.run(Duration.ofSeconds(1));
		MyApplication app = (MyApplication) list.getApplication();
		// the user drew the third template from the grid, the coverflow still on the first
		list.findViewById(R.id.template_list_grid_ib).performClick();
		// Two stars on the second template and three on the third make the total of 5 that the
		// message below reports.
		saveStars(2203, 2, 50);
		saveStars(2204, 3, 100);

		Message msg = new Message();
		msg.what = 0;
		msg.arg1 = 3;
		msg.arg2 = 2;
		// The same message draw next sends: the first locked position, 3, and two newly opened
		// templates.
		app.templateListHandler.sendMessage(msg);
		Host.run(Duration.ofMillis(500));
		// The message makes the list reload the total, leave the grid for the gallery and set
		// disable while the unlock plays.
		assertEquals("5/39", text(list.getWindow().getDecorView(), R.id.template_list_star_total_tv_));
		assertEquals(View.VISIBLE, gallery(list).getVisibility());
		assertTrue(list.disable);

		Set<Integer> lit = new TreeSet<>();
		// Polls one frame at a time, at most 1000, while disable holds, noting every adapter
		// position whose unlock light shows.
		for (int frame = 0; frame < 1000 && list.disable; frame++) {
			Host.run(Host.FRAME);
			for (int position = 0; position < 14; position++) {
				if (visibility(gallery(list).getAdapter().getView(position, null, gallery(list)), R.id.template_item_unlock_light_iv) == View.VISIBLE) {
					lit.add(position);
				}
			}
		}
		assertFalse(list.disable);
		// Only positions 3 and 4, needing 3 and 5 stars, light up; position 5 needs 7 and stays
		// locked.
		assertEquals(new TreeSet<>(Arrays.asList(3, 4)), lit);
		// the scroll back to the first one opened ends
		Host.run(Duration.ofSeconds(1));
		for (int position = 3; position <= 5; position++) {
			View item = gallery(list).getAdapter().getView(position, null, gallery(list));
			assertEquals(position == 5 ? View.VISIBLE : View.GONE, visibility(item, R.id.template_item_lock_rl));
		}
		// The gallery ends on position 3, the first newly opened template.
		assertEquals(3, gallery(list).getSelectedItemPosition());
	}
}
