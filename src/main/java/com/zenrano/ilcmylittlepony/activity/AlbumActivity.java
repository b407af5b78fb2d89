/*
 * Shows one saved album picture full-screen with a back button laid over it, loading the album
 * from the drawing database by the "album_id" extra. A click sound is loaded into a SoundPool at
 * creation, played when the back button is pressed, and released in onDestroy. While music is
 * switched on, the music service is paused when this screen leaves the foreground and started
 * again when it returns.
 */
package com.zenrano.ilcmylittlepony.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zenrano.ilcmylittlepony.DB.DrawingDBService;
import com.zenrano.ilcmylittlepony.R;
import com.zenrano.ilcmylittlepony.bean.DBAlbum;
import com.zenrano.ilcmylittlepony.service.MusicService;
import com.zenrano.ilcmylittlepony.util.SwitchUtil;
import com.umeng.analytics.MobclickAgent;

public class AlbumActivity extends Activity {
	private SoundPool soundPool;
	private Integer buttonId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Up to 20 streams may play at once on the music stream, so the hardware volume keys set
		// the stream these clicks use.
		soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// The returned sound id is what the back button's play call needs.
		buttonId = soundPool.load(getApplicationContext(), R.raw.click, 0);
		
		DrawingDBService mDBService = DrawingDBService.getInstance(this);
		// -1 is what gets looked up when the intent carries no "album_id" extra.
		DBAlbum albumInfo = mDBService.getAlbumById(getIntent().getIntExtra("album_id", -1));
		
		ImageView iv = new ImageView(this);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		iv.setLayoutParams(params);
		iv.setImageBitmap(albumInfo.combinedbmp);
		iv.setBackgroundResource(R.color.white);
		// The image view becomes the whole content, and the button is added on top with
		// addContentView so the picture is not replaced.
		setContentView(iv);
		ImageButton homeBtn = new ImageButton(this);
		LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		homeBtn.setLayoutParams(params2);
		homeBtn.setImageResource(R.drawable.btn_back_);
		homeBtn.setBackgroundColor(Color.TRANSPARENT);
		homeBtn.setPadding(10, 10, 10, 10);
		homeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Full volume on both channels, priority 0, no loop, normal rate, then the screen
				// closes.
				soundPool.play(buttonId, 1, 1, 0, 0, 1);
				finish();
			}
		});
		addContentView(homeBtn,params2);
	}
	@Override
	protected void onPause() {
		// PAUSE is sent on leaving and START on returning, the same codes the sound toggle uses
		// for off and on. Nothing is sent while music is switched off.
		if(SwitchUtil.music_switch){
			Intent intent = new Intent(this, MusicService.class);
			intent.putExtra("operate", MusicService.PAUSE);
			startService(intent);
		}
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		if(SwitchUtil.music_switch){
			Intent intent = new Intent(this, MusicService.class);
			intent.putExtra("operate", MusicService.START);
			startService(intent);
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onDestroy() {
		// Frees the sound loaded in onCreate, and the pool cannot be played after this.
		soundPool.release();
		super.onDestroy();
	}
}
