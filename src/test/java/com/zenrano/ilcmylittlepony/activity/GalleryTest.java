/*
 * Follows saved works from the database to the screens that show them. Two albums are inserted
 * directly through DrawingDBService. Then the menu's works button opens GalleryActivity, a tap
 * opens AlbumActivity, and edit mode deletes. Each work is one flat colour, so a single pixel of a
 * thumbnail or full picture tells which work is shown.
 */
package com.zenrano.ilcmylittlepony.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zenrano.ilcmylittlepony.DB.DrawingDBService;
import com.zenrano.ilcmylittlepony.Host;
import com.zenrano.ilcmylittlepony.R;
import com.zenrano.ilcmylittlepony.bean.DBAlbum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

	/**
	 * Both the 48 x 36 thumbnail and the 2048 x 1536 full picture are filled with the one colour.
	 */
	private static void saveWork(DrawingDBService db, int color) {
		DBAlbum album = new DBAlbum();
		album.thumbnail = Bitmap.createBitmap(48, 36, Bitmap.Config.ARGB_8888);
		album.thumbnail.eraseColor(color);
		album.combinedbmp = Bitmap.createBitmap(2048, 1536, Bitmap.Config.ARGB_8888);
		album.combinedbmp.eraseColor(color);
		db.insertAlbum(album);
	}

	private static int thumbnailColor(GridView grid, int position) {
		View item = grid.getAdapter().getView(position, null, grid);
		// Reads pixel (1, 1) of the thumbnail of a freshly made item view at that position.
		return ((BitmapDrawable) ((ImageView) item.findViewById(R.id.gallery_item)).getDrawable()).getBitmap().getPixel(1, 1);
	}

	@Test
	public void savedWorksShowNewestFirstOpenFullAndAreDeletedInEditMode() throws Exception {
		MainMenuActivity menu = Host.launch();
		DrawingDBService db = DrawingDBService.getInstance(menu);
		saveWork(db, 0xFFFF0000);
		saveWork(db, 0xFF0000FF);
		// The menu is resumed after the inserts, and the works button is then enabled.
		Host.leave(menu);
		Host.comeBack(menu);
		View works = menu.findViewById(R.id.main_menu_work_ib);
		assertTrue(works.isEnabled());

		works.performClick();
		// The menu is stopped, as it would be behind the gallery, before the gallery opens.
		Host.leave(menu);
		GalleryActivity gallery = Host.follow(menu, GalleryActivity.class);
		GridView grid = gallery.findViewById(R.id.grid_gallery);
		assertEquals(2, grid.getAdapter().getCount());
		// Newest first: the blue work, saved second, is at position 0.
		assertEquals(0xFF0000FF, thumbnailColor(grid, 0));
		assertEquals(0xFFFF0000, thumbnailColor(grid, 1));

		// Position 1 is the red work, saved first.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		AlbumActivity album = Host.follow(gallery, AlbumActivity.class);
		ViewGroup content = album.findViewById(android.R.id.content);
		// The album's content holds the full picture's ImageView first, then a back button.
		Bitmap whole = ((BitmapDrawable) ((ImageView) content.getChildAt(0)).getDrawable()).getBitmap();
		assertEquals(2048, whole.getWidth());
		assertEquals(0xFFFF0000, whole.getPixel(1000, 1000));
		ImageButton back = (ImageButton) content.getChildAt(1);
		back.performClick();
		assertTrue(album.isFinishing());

		View edit = gallery.findViewById(R.id.btn_delete);
		assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.cutoff).getVisibility());
		// Edit mode shows the cutoff mark on each item, and a tap then deletes that item.
		edit.performClick();
		assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.cutoff).getVisibility());
		// Deletes the blue work at position 0. The red one moves up to position 0.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(1, db.getAlbumCount());
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(0xFFFF0000, thumbnailColor(grid, 0));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(0, db.getAlbumCount());
		assertEquals(0, grid.getAdapter().getCount());

		gallery.onClickBack(null);
		assertTrue(gallery.isFinishing());
		// With no works left, the works button is off once the menu is resumed.
		Host.comeBack(menu);
		assertFalse(works.isEnabled());
	}
}
