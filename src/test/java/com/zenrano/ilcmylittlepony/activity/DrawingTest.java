/*
 * Drives the colouring screen of the first template (2202), which each test opens through Host
 * from the template list. Fills go through Host.fill and are checked on pixels of the picture's
 * bitmap. Pen strokes are sent as touch events to the PaintView. The score comes from statScore,
 * which reads the application's combineBmp and its two start times; the last test sets these by
 * hand.
 */
package com.zenrano.ilcmylittlepony.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenrano.ilcmylittlepony.Host;
import com.zenrano.ilcmylittlepony.R;
import com.zenrano.ilcmylittlepony.others.PaintView;
import com.zenrano.ilcmylittlepony.service.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingTest {

	// template 2202: colours 13, 15, 16; areas A (500..1100, 500..1000), B (1150..1550, 350..750),
	// C (1150..1550, 800..1000); a tap on C fills C and B
	static final int PINK = 0xFFFFCCCC, BLUE = 0xFF99CCFF, GOLD = 0xFFFFCC66, WHITE = 0xFFFFFFFF;

	/**
	 * Opened afresh for each test by openFirstTemplate.
	 */
	private TDrawingActivity drawing;

	@Before
	public void openFirstTemplate() throws Exception {
		// Written before the list opens, so the list starts without its intro.
		Host.skipIntro();
		drawing = Host.draw(Host.templateList(), 0);
	}

	private View view(int id) {
		return drawing.findViewById(id);
	}

	private Bitmap picture() {
		// The bitmap inside the picture's ImageView. Fills land here, and the hole step below
		// writes to it directly.
		return ((BitmapDrawable) ((ImageView) view(R.id.t_drawing_t_png_iv)).getDrawable()).getBitmap();
	}

	/**
	 * A down, a move every 20 pixels and an up. For 300..700 that is 21 moves, at 300, 320, … 700.
	 */
	private void stroke(int x0, int x1, int y) {
		PaintView paint = (PaintView) view(R.id.paintframe);
		Host.touch(paint, MotionEvent.ACTION_DOWN, x0, y);
		for (int x = x0; x <= x1; x += 20) {
			Host.touch(paint, MotionEvent.ACTION_MOVE, x, y);
		}
		Host.touch(paint, MotionEvent.ACTION_UP, x1, y);
	}

	@Test
	public void fillStopsAtTheOutlineAMappedAreaFillsItsPointsAndTheGroundTakesTheBackground() throws Exception {
		// Swatch 1 is pink. The tap lies in area A, whose corners turn pink, while the outline at
		// x 496 stays black and area B stays white.
		Host.fill(drawing, 1, 800, 750);
		assertEquals(PINK, picture().getPixel(510, 510));
		assertEquals(PINK, picture().getPixel(1090, 990));
		assertEquals(0xFF000000, picture().getPixel(496, 700));
		assertEquals(WHITE, picture().getPixel(1350, 550));

		// A tap in C with swatch 2 (blue) by the template's mapping also fills B, and A keeps its
		// pink.
		Host.fill(drawing, 2, 1300, 900);
		assertEquals(BLUE, picture().getPixel(1200, 820));
		assertEquals(BLUE, picture().getPixel(1500, 400));
		assertEquals(PINK, picture().getPixel(800, 750));

		// (100, 100) is outside every area. The pixel stays transparent (0), and the gold becomes
		// the ImageView's background colour instead.
		Host.fill(drawing, 3, 100, 100);
		assertEquals(0, picture().getPixel(100, 100));
		assertEquals(GOLD, ((ColorDrawable) view(R.id.t_drawing_t_png_iv).getBackground()).getColor());

		// ground showing through area A: the fill goes round it
		int[] hole = new int[400 * 50];
		// Clears a 400 x 50 block at (600, 600) inside A to 0, the same value as the ground. The
		// tap below, at y 750, is outside this block.
		picture().setPixels(hole, 0, 400, 600, 600, 400, 50);
		Host.fill(drawing, 2, 800, 750);
		assertEquals(BLUE, picture().getPixel(800, 550));
		picture().getPixels(hole, 0, 400, 600, 600, 400, 50);
		assertArrayEquals(new int[400 * 50], hole);

		// "all": a colour of the template or of the twelve base ones
		Host.fill(drawing, 0, 800, 750);
		// Swatch 0 picks at random, so the test only checks that the colour is one of the fifteen
		// listed ids.
		int random = picture().getPixel(800, 750);
		MyApplication app = (MyApplication) drawing.getApplication();
		boolean known = false;
		for (int id : new int[] {13, 15, 16, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12}) {
			known |= app.colorList.get(id).argb == random;
		}
		assertTrue(known);
	}

	@Test
	public void openingSwitchesTheMusicToTheDrawingTrack() {
		boolean change = false;
		// Drains every service start made since launch. A single one carrying operate =
		// MusicService.CHANGE is enough.
		for (Intent i; (i = shadowOf(drawing.getApplication()).getNextStartedService()) != null; ) {
			change |= i.getIntExtra("operate", -1) == MusicService.CHANGE;
		}
		assertTrue(change);
	}

	@Test
	public void holdingOriginShowsTheColouredOriginal() {
		View origin = view(R.id.origin_ib);
		View original = view(R.id.t_drawing_c_png_iv);
		assertEquals(View.GONE, original.getVisibility());
		// The original shows only while the finger is down on the origin button.
		Host.touch(origin, MotionEvent.ACTION_DOWN, 10, 10);
		assertEquals(View.VISIBLE, original.getVisibility());
		Host.touch(origin, MotionEvent.ACTION_UP, 10, 10);
		assertEquals(View.GONE, original.getVisibility());
	}

	@Test
	public void penDrawsStrokesTheEraserClearsThemAndUndoRedoTakeBackAndRestore() {
		PaintView paint = (PaintView) view(R.id.paintframe);
		// The screen opens in pen mode. Pen swatch 1 draws pink, as the stroke pixels show.
		assertEquals(View.VISIBLE, view(R.id.t_drawing_pen_dish_sv).getVisibility());
		((ViewGroup) view(R.id.t_drawing_pen_dish_ll)).getChildAt(1).performClick();

		stroke(300, 700, 300);
		stroke(300, 700, 1200);
		assertEquals(PINK, paint.getBitmap().getPixel(500, 300));
		assertEquals(PINK, paint.getBitmap().getPixel(500, 1200));
		assertEquals(View.VISIBLE, view(R.id.save_ib).getVisibility());

		// Undo takes back only the latest stroke (y 1200), and redo puts it back.
		paint.undo();
		assertEquals(PINK, paint.getBitmap().getPixel(500, 300));
		assertEquals(0, paint.getBitmap().getPixel(500, 1200));
		paint.redo();
		assertEquals(PINK, paint.getBitmap().getPixel(500, 1200));
		// eleven more: the oldest strokes leave the undo list but stay on the picture
		for (int y = 100; y <= 1100; y += 100) {
			stroke(900, 1000, y);
		}
		// This undo removes only the stroke at y 1100. The one at y 100 keeps its pink.
		paint.undo();
		assertEquals(PINK, paint.getBitmap().getPixel(950, 100));
		assertEquals(0, paint.getBitmap().getPixel(950, 1100));

		view(R.id.t_drawing_eraser_dish_ib).performClick();
		assertEquals(PaintView.ERASER_STATE, paint.getState());
		// Erasing along the first stroke clears it to 0, while the stroke at y 1200 keeps its
		// pink.
		stroke(300, 700, 300);
		assertEquals(0, paint.getBitmap().getPixel(500, 300));
		assertEquals(PINK, paint.getBitmap().getPixel(500, 1200));

		// the dish button switches to colour mode, where the picture takes the taps
		view(R.id.t_drawing_colour_dish_ib).performClick();
		assertEquals(View.GONE, view(R.id.t_drawing_eraser_dish_ib).getVisibility());
		assertEquals(false, paint.getPaintable());
	}

	@Test
	public void saveCombinesTheLayersScoresAndOpensTheStickers() throws Exception {
		// Gold in C also fills B; then blue in B alone. So B ends blue and C gold, as the combined
		// picture shows.
		Host.fill(drawing, 3, 1300, 900);
		Host.fill(drawing, 2, 1300, 500);
		view(R.id.t_drawing_colour_dish_ib).performClick();
		((ViewGroup) view(R.id.t_drawing_pen_dish_ll)).getChildAt(4).performClick();
		// Pen swatch 4 draws below the areas. The combined picture shows this stroke as
		// 0xFFFF3333.
		stroke(100, 300, 1300);

		// save is tapped as soon as the last fill has begun: the whole fill is saved
		view(R.id.t_drawing_colour_dish_ib).performClick();
		((ViewGroup) view(R.id.t_drawing_color_dish_ll)).getChildAt(1).performClick();
		Host.touch(view(R.id.t_drawing_t_png_iv), MotionEvent.ACTION_DOWN, 800, 750);
		// Only Thread.yield, with no run of the main looper, so the tap on save comes while the
		// fill's thread may still be working.
		for (int i = 0; i < 10_000_000 && picture().getPixel(800, 750) != PINK; i++) {
			Thread.yield();
		}
		view(R.id.save_ib).performClick();
		// Half a second on the main thread lets the save finish and start the sticker screen.
		Host.run(Duration.ofMillis(500));

		Intent sticker = shadowOf(drawing).getNextStartedActivity();
		assertEquals(TStickerActivity.class.getName(), sticker.getComponent().getClassName());
		assertEquals(0, sticker.getIntExtra("position", -1));
		// 3 areas x 30, then 10 x 0.5 for under a minute in the app and 5 x 1 for drawing
		assertEquals(100, sticker.getIntExtra("score_sum", -1));
		assertTrue(drawing.isFinishing());

		Bitmap combined = ((MyApplication) drawing.getApplication()).combineBmp;
		// The combined picture is full size, with pink in A, blue in B, gold in C, the black
		// outline and the pen stroke.
		assertEquals(2048, combined.getWidth());
		assertEquals(PINK, combined.getPixel(800, 750));
		assertEquals(PINK, combined.getPixel(1090, 990));
		assertEquals(BLUE, combined.getPixel(1350, 550));
		assertEquals(GOLD, combined.getPixel(1350, 900));
		assertEquals(0xFF000000, combined.getPixel(496, 700));
		assertEquals(0xFFFF3333, combined.getPixel(200, 1300));
		// Unlike the picture layer, the combined picture is not transparent at (100, 100).
		assertNotEquals(0, combined.getPixel(100, 100));
	}

	/**
	 * A white 2048 x 1536 picture with template 2202's three areas painted in the given colours,
	 * for statScore to read.
	 */
	private static Bitmap colouredAreas(int a, int b, int c) {
		Bitmap bmp = Bitmap.createBitmap(2048, 1536, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(WHITE);
		Canvas canvas = new Canvas(bmp);
		canvas.drawRect(500, 500, 1100, 1000, paintOf(a));
		canvas.drawRect(1150, 350, 1550, 750, paintOf(b));
		canvas.drawRect(1150, 800, 1550, 1000, paintOf(c));
		return bmp;
	}

	@Test
	public void scoreTakesEachAreasCommonestColourAndAddsTimeBandsAboveTheMinimums() {
		MyApplication app = (MyApplication) drawing.getApplication();
		long appStart = app.appStartTime, drawStart = app.drawingStartTime;
		app.combineBmp = colouredAreas(PINK, BLUE, GOLD);

		// With all three areas in their own colours, the area part is 90. Setting the starts back
		// gives: app 120 s and drawing 700 s add 10 + 10; app 400 s and drawing 1300 s add 25 +
		// 20; app 700 s and drawing 100 s add 10 + 5.
		app.appStartTime = appStart - 120_000;
		app.drawingStartTime = drawStart - 700_000;
		assertEquals(90 + 10 + 10, drawing.statScore());
		app.appStartTime = appStart - 400_000;
		app.drawingStartTime = drawStart - 1_300_000;
		assertEquals(90 + 25 + 20, drawing.statScore());
		app.appStartTime = appStart - 700_000;
		app.drawingStartTime = drawStart - 100_000;
		assertEquals(90 + 10 + 5, drawing.statScore());

		// B's two points tie between its own colour and another: the match scores
		Bitmap tie = colouredAreas(PINK, BLUE, WHITE);
		// A 20 x 20 block of another colour inside B. C is white here and scores nothing.
		new Canvas(tie).drawRect(1390, 590, 1410, 610, paintOf(0xFFFF3333));
		app.combineBmp = tie;
		// With the real start times, the bands add 5 + 5 to the 30 + 30 of A and B.
		app.appStartTime = appStart;
		app.drawingStartTime = drawStart;
		assertEquals(30 + 30 + 5 + 5, drawing.statScore());

		// another template colour gives 10, white nothing: 40 is not above the minimums
		app.combineBmp = colouredAreas(PINK, PINK, WHITE);
		// 30 for A plus 10 for B makes the 40, and no time bands are added to it.
		assertEquals(40, drawing.statScore());
	}

	private static Paint paintOf(int color) {
		Paint paint = new Paint();
		paint.setColor(color);
		return paint;
	}
}
