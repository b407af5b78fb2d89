/*
 * Tests the sticker screen that follows colouring: placing, dragging and removing stickers, where
 * they land on a wider screen, and what saving shows and stores. Most tests open the screen
 * straight from a launched app, with a white 2048×1536 picture and a chosen score. This checks
 * scoring, star thresholds, best-record keeping and the unlock message sent to the template list
 * without colouring first. One test goes the whole way from the template list through colouring
 * and sticker saving back to the list.
 */
package com.zenrano.ilcmylittlepony.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrano.ilcmylittlepony.DB.DrawingDBService;
import com.zenrano.ilcmylittlepony.Host;
import com.zenrano.ilcmylittlepony.R;
import com.zenrano.ilcmylittlepony.bean.DBTemplate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerTest {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Counts the result row's stars by the drawable each child's background was created from, so
	 * only full stars count.
	 */
	private static int starsShown(TStickerActivity sticker) {
		ViewGroup row = sticker.findViewById(R.id.result_star_ll);
		int full = 0;
		for (int i = 0; i < row.getChildCount(); i++) {
			if (shadowOf(row.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.star_full_x2) {
				full++;
			}
		}
		return full;
	}

	/** The sticker screen as the colouring screen opens it, for a plain picture and a given score. */
	private static TStickerActivity sticker(MyApplication app, int position, int score) {
		// The picture goes over through the application's combineBmp field, not the intent, so it
		// is set before the screen opens; white keeps the green sticker pixels checked later apart
		// from the background.
		app.combineBmp = Bitmap.createBitmap(2048, 1536, Bitmap.Config.ARGB_8888);
		app.combineBmp.eraseColor(0xFFFFFFFF);
		Intent intent = new Intent(app, TStickerActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("score_sum", score);
		return (TStickerActivity) Host.open(intent);
	}

	/**
	 * Launches the main menu and waits for its data load, returning the application whose template
	 * list, star total and handler the tests read or replace.
	 */
	private static MyApplication app() throws InterruptedException {
		MainMenuActivity menu = Host.launch();
		return Host.waitForData(menu);
	}

	@Test
	public void stickersArePlacedOnThePictureDraggedAndRemovedWhenDraggedOut() throws Exception {
		TStickerActivity sticker = sticker(app(), 0, 50);
		RelativeLayout placed = sticker.findViewById(R.id.t_stacker_rv);
		View picture = sticker.findViewById(R.id.t_sticker_bg_iv);

		Host.tap(picture, 1000, 700);
		// With no sticker chosen from the dish yet, a tap on the picture places nothing.
		assertEquals(0, placed.getChildCount());

		ViewGroup dish = sticker.findViewById(R.id.t_sticker_dish_ll);
		// Eleven stickers sit in the dish; clicking the first selects it for the next tap.
		assertEquals(11, dish.getChildCount());
		dish.getChildAt(0).performClick();
		Host.tap(picture, 1000, 700);
		Host.run(Host.FRAME);
		assertEquals(1, placed.getChildCount());
		View placedSticker = placed.getChildAt(0);
		// The 100 px sticker is centred on the tap: 1000 − 50 = 950 and 700 − 50 = 650.
		assertEquals(950, placedSticker.getLeft());
		assertEquals(650, placedSticker.getTop());
		assertEquals(100, placedSticker.getWidth());

		Host.touch(placedSticker, MotionEvent.ACTION_DOWN, 1000, 700);
		Host.touch(placedSticker, MotionEvent.ACTION_MOVE, 1200, 800);
		Host.touch(placedSticker, MotionEvent.ACTION_UP, 1200, 800);
		Host.run(Host.FRAME);
		// The finger moved by (200, 100), and the sticker moves by the same: 950 + 200 = 1150, 650
		// + 100 = 750.
		assertEquals(1150, placedSticker.getLeft());
		assertEquals(750, placedSticker.getTop());

		// held by its right edge and dragged to the screen's left edge: more than half is out
		Host.touch(placedSticker, MotionEvent.ACTION_DOWN, 1245, 800);
		// Grabbed 5 px inside its right edge (1150 + 100 = 1250) and moved to x 0, the sticker's
		// left would be 0 − 95 = −95, leaving 95 of its 100 px off screen; it is gone already on
		// the move, with no ACTION_UP sent.
		Host.touch(placedSticker, MotionEvent.ACTION_MOVE, 0, 800);
		assertEquals(0, placed.getChildCount());
	}

	@Test
	@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
	public void onAWiderScreenStickersGoOnlyOnTheCentredPictureAndAreSavedWhereTheyShow() throws Exception {
		TStickerActivity sticker = sticker(app(), 0, 50);
		RelativeLayout placed = sticker.findViewById(R.id.t_stacker_rv);
		View picture = sticker.findViewById(R.id.t_sticker_bg_iv);
		((ViewGroup) sticker.findViewById(R.id.t_sticker_dish_ll)).getChildAt(2).performClick();

		// the picture shows 1440 px wide, 240 px in from each side
		Host.tap(picture, 100, 540);
		// x 100 lies inside the 240 px margin left of the picture, so the tap places nothing.
		assertEquals(0, placed.getChildCount());
		// The screen's centre, 960, is 960 − 240 = 720 across the shown picture, its middle.
		Host.tap(picture, 960, 540);
		Host.run(Host.FRAME);
		assertEquals(1, placed.getChildCount());

		save(sticker);
		DrawingDBService db = DrawingDBService.getInstance(sticker);
		Bitmap saved = db.getAlbumById(db.getAlbumArray().get(0).id).combinedbmp;
		// The saved picture keeps the shown size: 1440 px wide, and 1536 × 1440 / 2048 = 1080
		// high. The sticker is read at x 720, 20 px below the tap height, inside the triangle.
		assertEquals(1440, saved.getWidth());
		assertEquals(0xFF33CC33, saved.getPixel(720, 560));
	}

	@Test
	public void savingAColouredPictureScoresStoresAndDrawNextUnlocksOnTheList() throws Exception {
		Host.skipIntro();
		TemplateListActivity list = Host.templateList();
		TDrawingActivity drawing = Host.draw(list, 0);
		// the first template coloured in its own colours: 100 points
		Host.fill(drawing, 1, 800, 750);
		Host.fill(drawing, 3, 1300, 900);
		Host.fill(drawing, 2, 1300, 500);
		drawing.findViewById(R.id.save_ib).performClick();
		Host.run(Duration.ofMillis(500));
		// Saving the drawing starts the sticker screen, which the test picks up from the drawing
		// to go on with the same flow.
		TStickerActivity sticker = Host.follow(drawing, TStickerActivity.class);
		((ViewGroup) sticker.findViewById(R.id.t_sticker_dish_ll)).getChildAt(2).performClick();
		Host.tap(sticker.findViewById(R.id.t_sticker_bg_iv), 300, 300);
		Host.run(Host.FRAME);

		sticker.findViewById(R.id.save_ib).performClick();
		View result = sticker.findViewById(R.id.t_sticker_result_);
		assertEquals(View.VISIBLE, result.getVisibility());
		assertEquals("100", text(result, R.id.result_score_tv));
		// The history line shows the best score from before this save, 0 for a first drawing,
		// while the score line shows the new 100.
		assertEquals("历史最高分:0", text(result, R.id.result_history_tv));
		// 100 is past the two_star threshold, so all three stars are full.
		assertEquals(3, starsShown(sticker));
		// Three new stars open at least one locked template, so the unlock mark shows.
		assertEquals(View.VISIBLE, result.findViewById(R.id.t_result_unlock_iv).getVisibility());

		DrawingDBService db = DrawingDBService.getInstance(sticker);
		// One album entry for the one save, and template 2202's record takes the new stars and
		// best score.
		assertEquals(1, db.getAlbumCount());
		DBTemplate record = db.getTemplateById(2202);
		assertEquals(3, record.star_count);
		assertEquals(100, record.history);
		// the saved picture holds the sticker: sticker 3 is a green triangle at (300, 300)
		Bitmap saved = db.getAlbumById(db.getAlbumArray().get(0).id).combinedbmp;
		assertEquals(0xFF33CC33, saved.getPixel(300, 320));

		sticker.findViewById(R.id.t_drawing_drawnext_ib).performClick();
		assertTrue(sticker.isFinishing());
		// Draw next finishes this screen and the list reacts later; the loop polls up to 100
		// times, 20 ms apart, until the list sets disable for its unlock play.
		for (int i = 0; i < 100 && !list.disable; i++) {
			Thread.sleep(20);
			Host.run(Host.FRAME);
		}
		Host.run(Duration.ofMillis(500));
		// Earned stars over the 39 possible: 13 openable templates with three stars each.
		assertEquals("3/39", text(list.getWindow().getDecorView(), R.id.template_list_star_total_tv_));
		Host.run(Duration.ofSeconds(5));
		// Once the unlock play has run, the selected gallery item is an opened template with its
		// lock hidden.
		View unlocked = ((android.widget.Gallery) list.findViewById(R.id.template_list_gallery)).getSelectedView();
		assertEquals(View.GONE, unlocked.findViewById(R.id.template_item_lock_rl).getVisibility());
	}

	@Test
	public void starsFollowTheTemplateThresholdsAndTheBestRecordIsKept() throws Exception {
		MyApplication app = app();
		// one_star 30, two_star 60
		int[][] scoreStars = {{0, 0}, {29, 1}, {30, 2}, {59, 2}, {60, 3}};
		for (int[] s : scoreStars) {
			// All these saves go to the same template, so its record ends with the best of them:
			// three stars, 60.
			assertEquals("score " + s[0], s[1], starsShown(save(sticker(app, 1, s[0]))));
		}
		DBTemplate record = DrawingDBService.getInstance(app).getTemplateById(2203);
		assertEquals(3, record.star_count);
		assertEquals(60, record.history);

		// A lower score after 60 leaves the stored stars and best score as they were. The history
		// line shows the old best, the in-memory template list agrees, and no unlock mark appears
		// since no star was added.
		TStickerActivity lower = save(sticker(app, 1, 45));
		assertEquals("历史最高分:60", text(lower.getWindow().getDecorView(), R.id.result_history_tv));
		record = DrawingDBService.getInstance(app).getTemplateById(2203);
		assertEquals(3, record.star_count);
		assertEquals(60, record.history);
		assertEquals(60, app.templateList.get(1).history);
		assertEquals(View.GONE, lower.findViewById(R.id.t_result_unlock_iv).getVisibility());
	}

	/**
	 * A save click shows the result panel and stores the record before it returns, so callers read
	 * both right away.
	 */
	private static TStickerActivity save(TStickerActivity sticker) {
		sticker.findViewById(R.id.save_ib).performClick();
		return sticker;
	}

	@Test
	public void drawNextReportsTheFirstLockedTemplateAndHowManyTheNewStarsOpen() throws Exception {
		MyApplication app = app();
		// Keeps copies, since a Message is recycled once handleMessage returns.
		final List<Message> sent = new ArrayList<>();
		// Putting a handler of its own on the application lets the test see what draw next sends
		// to the template list, with no list screen open.
		app.templateListHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				sent.add(Message.obtain(msg));
			}
		};
		// needs: 0, 0, 0, 3, 5, 7, ...; with 2 stars earned, 3 new ones open the needs 3 and 5
		app.starTotal = 2;
		// 60 points on position 2 (template 2204) earn three stars, raising the total from 2 to 5.
		TStickerActivity sticker = save(sticker(app, 2, 60));
		assertEquals(View.VISIBLE, sticker.findViewById(R.id.t_result_unlock_iv).getVisibility());
		sticker.findViewById(R.id.t_drawing_drawnext_ib).performClick();
		for (int i = 0; i < 100 && sent.isEmpty(); i++) {
			Thread.sleep(20);
			Host.run(Host.FRAME);
		}
		assertEquals(1, sent.size());
		// what 0; arg1 is the first template that was locked, position 3; arg2 is how many the new
		// total opens, the needs 3 and 5, so 2.
		assertEquals(0, sent.get(0).what);
		assertEquals(3, sent.get(0).arg1);
		assertEquals(2, sent.get(0).arg2);

		// no new star: nothing to report
		sent.clear();
		// Score 10 on the same template adds no star over its stored three, so draw next sends
		// nothing and starts no other screen.
		TStickerActivity again = save(sticker(app, 2, 10));
		again.findViewById(R.id.t_drawing_drawnext_ib).performClick();
		Thread.sleep(100);
		Host.run(Host.FRAME);
		assertTrue(sent.isEmpty());
		assertNull(shadowOf(again).getNextStartedActivity());
	}
}
