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

import java.lang.reflect.Method;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TemplateListTest {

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
		return intent == null ? null : intent.getComponent().getShortClassName() + "@" + intent.getIntExtra("position", -1);
	}

	@Test
	public void coverflowShowsStarsLocksNameScoreAndTotal() throws Exception {
		Host.skipIntro();
		MainMenuActivity menu = Host.launch();
		saveStars(2202, 2, 77);
		TemplateListActivity list = Host.play(menu);
		Host.run(Duration.ofSeconds(1));
		Gallery3D gallery = gallery(list);

		assertEquals(14, gallery.getAdapter().getCount());
		assertEquals("2/39", text(list.getWindow().getDecorView(), R.id.template_list_star_total_tv_));
		assertEquals("Meadow", text(list.getWindow().getDecorView(), R.id.template_list_name_tv));
		assertEquals("历史最高分:77", text(list.getWindow().getDecorView(), R.id.template_list_score_tv));

		View open = gallery.getAdapter().getView(0, null, gallery);
		assertEquals(View.GONE, visibility(open, R.id.template_item_lock_rl));
		assertEquals(View.VISIBLE, visibility(open, R.id.template_item_star_ll));
		assertEquals(2, starsShown(open));
		assertEquals(0, starsShown(gallery.getAdapter().getView(1, null, gallery)));

		// 3 stars needed, 2 earned: the ring, the star need and the lock
		View locked = gallery.getAdapter().getView(3, null, gallery);
		assertEquals(View.VISIBLE, visibility(locked, R.id.template_item_lock_rl));
		assertEquals("X3", text(locked, R.id.template_item_unlock_stars_tv));
		assertNotNull(((ImageView) locked.findViewById(R.id.template_item_lock_quan_iv)).getDrawable());
		assertEquals(View.VISIBLE, visibility(locked, R.id.template_item_lock_iv));

		View notOpenYet = gallery.getAdapter().getView(13, null, gallery);
		assertEquals(View.GONE, visibility(notOpenYet, R.id.template_item_lock_quan_iv));
		assertEquals(View.GONE, visibility(notOpenYet, R.id.template_item_unlock_stars_tv));
		assertEquals(View.VISIBLE, visibility(notOpenYet, R.id.template_item_lock_iv));

		// the coverflow halves each child's scale for each step from the selected one
		assertEquals(1f, childScale(gallery, 0), 0f);
		assertEquals(0.5f, childScale(gallery, 1), 0f);
		assertEquals(0.25f, childScale(gallery, 2), 0f);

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
		assertEquals(".activity.TDrawingActivity@2", startedScreen(list));

		View locked = gallery.getAdapter().getView(3, null, gallery);
		gallery.performItemClick(locked, 3, 3);
		assertNull(startedScreen(list));
		assertNotNull(locked.findViewById(R.id.template_item_lock_iv).getAnimation());
	}

	@Test
	public void gridHasThreePagesTurnedByButtonsAndSwipesAndCellsOpenTemplates() throws Exception {
		Host.skipIntro();
		TemplateListActivity list = Host.templateList();
		Host.run(Duration.ofSeconds(1));
		View previous = list.findViewById(R.id.template_list_page_previous_ib);
		View next = list.findViewById(R.id.template_list_page_next_ib);
		ViewFlipper pages = list.findViewById(R.id.template_list_grid_vf);

		list.findViewById(R.id.template_list_grid_ib).performClick();
		assertEquals(View.VISIBLE, pages.getVisibility());
		assertEquals(View.GONE, gallery(list).getVisibility());
		assertEquals(3, pages.getChildCount());
		assertEquals(View.GONE, previous.getVisibility());
		assertEquals(View.VISIBLE, next.getVisibility());

		next.performClick();
		assertEquals(1, pages.getDisplayedChild());
		next.performClick();
		assertEquals(2, pages.getDisplayedChild());
		assertEquals(View.GONE, next.getVisibility());
		// the third page holds the last two templates and invisible fillers
		ViewGroup lastRow = (ViewGroup) ((ViewGroup) pages.getChildAt(2)).getChildAt(0);
		assertEquals(View.VISIBLE, lastRow.getChildAt(1).getVisibility());
		assertEquals(View.INVISIBLE, lastRow.getChildAt(2).getVisibility());
		previous.performClick();
		assertEquals(1, pages.getDisplayedChild());

		MotionEvent from = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 500, 0);
		MotionEvent to = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 800, 500, 0);
		assertTrue(list.onFling(from, to, 1000, 0));
		assertEquals(0, pages.getDisplayedChild());
		assertTrue(list.onFling(to, from, -1000, 0));
		assertEquals(1, pages.getDisplayedChild());
		Host.run(Duration.ofSeconds(1));

		// templates 7 to 12 are locked, 1 to 6 hold 0 to 5 stars and open the first three
		ViewGroup secondPageRow = (ViewGroup) ((ViewGroup) pages.getChildAt(1)).getChildAt(0);
		secondPageRow.getChildAt(0).performClick();
		assertNull(startedScreen(list));
		ViewGroup firstPageRow = (ViewGroup) ((ViewGroup) pages.getChildAt(0)).getChildAt(0);
		firstPageRow.getChildAt(1).performClick();
		assertEquals(".activity.TDrawingActivity@1", startedScreen(list));

		list.findViewById(R.id.template_list_grid_ib).performClick();
		assertEquals(View.VISIBLE, gallery(list).getVisibility());
		assertEquals(0, pages.getChildCount());
	}

	@Test
	public void introPlaysOnTheFirstRunOnly() throws Exception {
		TemplateListActivity list = Host.templateList();
		Host.run(Duration.ofMillis(1500));
		View first = gallery(list).getChildAt(0);
		assertEquals(View.VISIBLE, visibility(first, R.id.template_item_unlock_light_iv));
		Host.run(Duration.ofSeconds(3));
		assertEquals(View.GONE, visibility(first, R.id.template_item_unlock_light_iv));
		assertFalse(list.disable);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(list).getBoolean("init_app", true));

		list.onClickBack(null);
		TemplateListActivity again = (TemplateListActivity) Host.open(new Intent(list, TemplateListActivity.class));
		Host.run(Duration.ofMillis(1500));
		assertEquals(View.GONE, visibility(gallery(again).getChildAt(0), R.id.template_item_unlock_light_iv));
		assertEquals(0, again.moveCount);
	}

	@Test
	public void unlockMessageReloadsStarsAndPlaysTheUnlockOnNewlyOpenTemplates() throws Exception {
		Host.skipIntro();
		TemplateListActivity list = Host.templateList();
		Host.run(Duration.ofSeconds(1));
		MyApplication app = (MyApplication) list.getApplication();
		// the user is back on the template before the first locked one, as after drawing it
		gallery(list).setSelection(2);
		Host.run(Duration.ofSeconds(1));
		saveStars(2202, 3, 90);
		saveStars(2203, 2, 50);

		Message msg = new Message();
		msg.what = 0;
		msg.arg1 = 3;
		msg.arg2 = 2;
		app.templateListHandler.sendMessage(msg);
		Host.run(Duration.ofMillis(2500));

		assertEquals("5/39", text(list.getWindow().getDecorView(), R.id.template_list_star_total_tv_));
		assertTrue(list.disable);
		View unlocking = gallery(list).getSelectedView();
		assertEquals(3, gallery(list).getSelectedItemPosition());
		assertEquals(View.GONE, visibility(unlocking, R.id.template_item_lock_rl));
		assertEquals(View.VISIBLE, visibility(unlocking, R.id.template_item_unlock_light_iv));

		Host.run(Duration.ofSeconds(3));
		assertEquals(4, gallery(list).getSelectedItemPosition());
		assertEquals(View.GONE, visibility(gallery(list).getSelectedView(), R.id.template_item_lock_rl));
		Host.run(Duration.ofSeconds(5));
		assertFalse(list.disable);
		assertEquals(3, gallery(list).getSelectedItemPosition());
		assertEquals(View.GONE, visibility(gallery(list).getSelectedView(), R.id.template_item_lock_rl));
	}
}
