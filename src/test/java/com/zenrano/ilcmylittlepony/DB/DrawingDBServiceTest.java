/*
 * Checks DrawingDBService against the database that Host.launch starts afresh: two DrawingInfo
 * rows are inserted, one is read back by id, then it is updated and all rows are listed. Each
 * bitmap is one flat colour, so a single pixel shows which stored layer came back.
 */
package com.zenrano.ilcmylittlepony.DB;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.zenrano.ilcmylittlepony.Host;
import com.zenrano.ilcmylittlepony.bean.DrawingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingDBServiceTest {

	private static Bitmap filled(int color) {
		Bitmap bmp = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		return bmp;
	}

	@Test
	public void drawingInfosAreStoredReadAndUpdated() {
		// Host.launch clears the service's static instance, so this test starts with no rows.
		DrawingDBService db = DrawingDBService.getInstance(Host.launch());
		assertEquals(0, db.getDrawingInfoCount());

		// Arguments in order: id, template, picture frame, then the fill, paint and combined
		// bitmaps, as the getters below read them back.
		db.insert(new DrawingInfo(0, "2202", 1, filled(0xFFFF0000), filled(0xFF00FF00), filled(0xFF0000FF)));
		db.insert(new DrawingInfo(0, "2203", 2, filled(0xFFFFFF00), filled(0xFF00FFFF), filled(0xFFFF00FF)));
		assertEquals(2, db.getDrawingInfoCount());

		// Both inserts passed id 0, yet the first row is read back by id 1.
		DrawingInfo first = db.getDrawingInfo(1);
		assertEquals("2202", first.getTemplate());
		assertEquals(1, first.getPicFrame());
		assertEquals(0xFFFF0000, first.getFillBmp().getPixel(0, 0));
		assertEquals(0xFF00FF00, first.getPaintBmp().getPixel(0, 0));

		// The update finds its row by the id 1 given here. The list still holds both rows, with
		// the changed row first.
		db.update(new DrawingInfo(1, "2204", 3, filled(0xFF000000), filled(0xFFFFFFFF), filled(0xFF808080)));
		ArrayList<DrawingInfo> all = db.getDrawingInfos();
		assertEquals(2, all.size());
		assertEquals(1, all.get(0).getId());
		assertEquals("2204", all.get(0).getTemplate());
		assertEquals(0xFF808080, all.get(0).getCombinedBmp().getPixel(0, 0));
		assertEquals(3, db.getDrawingInfo(1).getPicFrame());
		assertEquals("2203", all.get(1).getTemplate());
	}
}
