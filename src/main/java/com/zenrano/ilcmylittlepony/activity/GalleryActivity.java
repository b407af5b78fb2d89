/*
 * Lists saved albums from the drawing database in a grid and lets the user open or delete them.
 * albumInfos is loaded in onCreate and handed to the GalleryAdapter. On resume it is reloaded when
 * the shared SwitchUtil.isFresh flag is set, and the flag is then cleared. An edit button toggles
 * isDeletable: while it is set, tapping a cell deletes that album from the database and the list,
 * and otherwise the tap opens AlbumActivity with the album's id. Taps are ignored while
 * SwitchUtil.isClickable is false.
 */
package com.zenrano.ilcmylittlepony.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;

import com.zenrano.ilcmylittlepony.DB.DrawingDBService;
import com.zenrano.ilcmylittlepony.R;
import com.zenrano.ilcmylittlepony.adapter.GalleryAdapter;
import com.zenrano.ilcmylittlepony.bean.DBAlbum;
import com.zenrano.ilcmylittlepony.service.MusicService;
import com.zenrano.ilcmylittlepony.util.LogInfo;
import com.zenrano.ilcmylittlepony.util.SwitchUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class GalleryActivity extends BaseActivity {
	private GridView gallery;
	private GalleryAdapter adapter;
	private Context context;
	private DrawingDBService mDBService;
	int mBitmapWidth = 0, mBitmapHeight = 0;
	private int buttonId;
	private SoundPool soundPool;
	private int db_id, infos_index;
	private DisplayMetrics dm;
	/**
	 * Reference screen size in pixels, and only the height is used, to scale by screen height.
	 */
	private float r_width = 1024.0f, r_height = 768.0f;
	private Matrix mMatrix;
	String[] list = null;
	private float scaleSizeH = 1.0f;
	private boolean isDeletable = false;
	private ArrayList<DBAlbum> albumInfos = new ArrayList<DBAlbum>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.t_gallery);
		context = this;
		mDBService = DrawingDBService.getInstance(context);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Example: a display 1536 pixels high gives 1536 / 768 = 2.0, applied to both axes of
		// mMatrix so proportions are kept.
		scaleSizeH = dm.heightPixels / r_height;
		mMatrix = new Matrix();
		mMatrix.postScale(scaleSizeH, scaleSizeH);
		albumInfos = mDBService.getAlbumArray();
		initView();
	}

	private void initView() {
		gallery = (GridView) findViewById(R.id.grid_gallery);
		adapter = new GalleryAdapter(this, albumInfos);
		gallery.setAdapter(adapter);
		// A transparent selector hides the default highlight on pressed cells.
		gallery.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gallery.setOnItemClickListener(new MyOnItemClickListener());
		soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		buttonId = soundPool.load(getApplicationContext(), R.raw.click, 0);
	}

	@Override
	protected void onPause() {
		if (SwitchUtil.music_switch) {
			Intent intent = new Intent(this, MusicService.class);
			intent.putExtra("operate", MusicService.PAUSE);
			startService(intent);
		}
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		if (SwitchUtil.music_switch) {
			Intent intent = new Intent(this, MusicService.class);
			intent.putExtra("operate", MusicService.START);
			startService(intent);
		}
		LogInfo.log("isFresh ==" + SwitchUtil.isFresh);
		if (SwitchUtil.isFresh) {
			LogInfo.log("drawingInfos size = " + albumInfos.size());
			// The flag is cleared before reloading, so one change causes one reload.
			SwitchUtil.isFresh = false;
			albumInfos = mDBService.getAlbumArray();
			LogInfo.log("drawingInfos size ======= " + albumInfos.size());
			adapter.setAlbumInfos(albumInfos);
		}

		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		soundPool.release();
		setContentView(R.layout.activity_null);
		super.onDestroy();
	}

	// 点击删除按钮
	public void onClickDelete(View v) {
		ImageView iv = (ImageView) v;
		if (SwitchUtil.isClickable) {
			soundPool.play(buttonId, 1, 1, 0, 0, 1);
			// While delete mode is on, the button shows the save image, otherwise the edit image,
			// and the adapter gets the same flag.
			if (isDeletable) {
				iv.setImageResource(R.drawable.btn_edit_);
				isDeletable = false;
				adapter.setDeletable(false);
			} else {
				iv.setImageResource(R.drawable.btn_save_);
				isDeletable = true;
				adapter.setDeletable(true);
			}
		}
	}

	// 点击回退按钮
	public void onClickBack(View v) {
		soundPool.play(buttonId, 1, 1, 0, 0, 1);
		finish();
	}

	/**
	 * Handles grid taps: a delete in delete mode, otherwise opening the album.
	 */
	private final class MyOnItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			if (SwitchUtil.isClickable) {

				// position indexes albumInfos directly, so the list must match what the adapter
				// shows. Every change to it is passed to setAlbumInfos.
				DBAlbum albumInfo = albumInfos.get(position);

				db_id = albumInfo.id;

				if (isDeletable) {

					infos_index = position;

					soundPool.play(buttonId, 1, 1, 0, 0, 1);

					// The database row goes first, then the same position is removed from the
					// in-memory list, so both stay in step without a reload.
					mDBService.deleteAlbumById(db_id);

					albumInfos.remove(infos_index);

					adapter.setAlbumInfos(albumInfos);
				} else {

					Intent intent = new Intent(GalleryActivity.this,
							AlbumActivity.class);
					// AlbumActivity reads this id back under the same "album_id" key.
					intent.putExtra("album_id", albumInfo.id);
					startActivity(intent);
				}
			}
		}
	}
}
