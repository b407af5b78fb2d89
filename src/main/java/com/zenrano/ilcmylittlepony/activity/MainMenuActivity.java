/*
 * Main menu: runs a splash sequence, then launches the cross-marketing screen and adds its button,
 * and leads to the template list, the gallery and the music toggle. onResume brings the sound icon
 * and music service in line with the shared SwitchUtil.music_switch. It also enables the gallery
 * button only when the database holds at least one album. A receiver for
 * ACTION_CLOSE_SYSTEM_DIALOGS is registered in initView and unregistered in onDestroy. onDestroy
 * also releases the click sound and stops the music service if a command was ever sent.
 */
package com.zenrano.ilcmylittlepony.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrano.crossmarketing.CrossMarketingActivity;
import com.zenrano.crossmarketing.customs.CrossMarketingButton;
import com.zenrano.crossmarketing.utils.CrossMarketingUtils;
import com.zenrano.ilcmylittlepony.DB.DrawingDBService;
import com.zenrano.ilcmylittlepony.R;
import com.zenrano.ilcmylittlepony.service.MusicService;
import com.zenrano.ilcmylittlepony.util.AnimationUtils;
import com.zenrano.ilcmylittlepony.util.SwitchUtil;
import com.umeng.analytics.MobclickAgent;

public class MainMenuActivity extends BaseActivity {
	private Context mContext = this;
	private View splashIV, playIB;
	private ImageButton workIB, soundIB;
	private DrawingDBService mDbService;
	private SoundPool soundPool;
	private Intent serviceIntent;
	private int buttonId;
	private TextView version;
	private HomeKeyEventBroadCastReceiver receiver;
	private CrossMarketingButton btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu);
		mDbService = DrawingDBService.getInstance(mContext);
		initView();
		// splash and animationStart come after initView because they use splashIV and playIB found
		// there.
		splash();
		animationStart();
	}

	/**
	 * Shows one image, swaps to a second on the next handler pass (delay 0), and holds it for 2000
	 * ms before running the vanish animation. The view is removed and cross-marketing added only
	 * when that animation ends, so the button never appears under the splash.
	 */
	void splash() {
		splashIV.setBackgroundResource(R.drawable.shoufa);
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				splashIV.setBackgroundResource(R.drawable.splash);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						AnimationUtils.vanish(splashIV, new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
							@Override
							public void onAnimationEnd(Animation animation) {
								splashIV.setVisibility(View.GONE);
								addCrossMarketing();
							}
						});
					}
				}, 2000);
			}
		}, 0);
	}

	private void addCrossMarketing(){
		
		startActivity(new Intent(mContext, CrossMarketingActivity.class));
		
		// btn stays null until the splash has finished, so onResume and onPause skip it before
		// then.
		btn = new CrossMarketingButton(this);
		 LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
		   LayoutParams.WRAP_CONTENT);
		 btn.setLayoutParams(params);
		 
		 
		 int w = 200;
		 int h = 200;
		 // Example: a maxPix result below 900 gives a 100x100 button, and 900 or more keeps
		 // 200x200.
		 if (CrossMarketingUtils.maxPix(mContext) < 900) {
		 w = h = 100;
		 }
		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(w, h);
		 params1.leftMargin = 0;
		 params1.bottomMargin = 30;

		 // Pinned to the lower-left corner, 30 pixels above the bottom edge.
		 params1.gravity = Gravity.LEFT | Gravity.BOTTOM;

		 addContentView(btn, params1);
	}
	void animationStart() {
		AnimationUtils.largen(playIB, null);
	}

	void initView() {
		splashIV = findViewById(R.id.main_menu_splash_iv);
		playIB = findViewById(R.id.main_menu_play_ib);
		workIB = (ImageButton) findViewById(R.id.main_menu_work_ib);
		soundIB = (ImageButton) findViewById(R.id.sound_ib);
		soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		buttonId = soundPool.load(getApplicationContext(), R.raw.click, 0);
		version = (TextView) findViewById(R.id.version);
		
		// 广播接受者
		receiver = new HomeKeyEventBroadCastReceiver();
		// Paired with unregisterReceiver in onDestroy, and without that call Android reports a
		// leaked receiver.
		registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		getVersionToText();
	}
	
	private void getVersionToText() {
		try {
			PackageManager manager = this.getPackageManager();
			// Flag 0 asks for basic package info, and a versionName of "1.2" shows as "V1.2". On
			// an exception the label keeps its layout text.
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String ver = info.versionName;
			version.setText("V" + ver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (SwitchUtil.music_switch) {
			soundIB.setImageResource(R.drawable.btn_sound_on_);
			serviceIntent = new Intent(mContext, MusicService.class);
			serviceIntent.putExtra("operate", MusicService.START);
			startService(serviceIntent);
		} else {
			soundIB.setImageResource(R.drawable.btn_sound_off_);
		}
		// Checked on every resume, so the gallery button turns on once the first album exists.
		if (mDbService.getAlbumCount() == 0) {
			workIB.setImageResource(R.drawable.main_work_disabled);
			workIB.setEnabled(false);
		} else {
			workIB.setEnabled(true);
			workIB.setImageResource(R.drawable.btn_work_);
		}

		// 启动交叉推广按钮
		if (btn != null) {
			btn.enableStart();
			btn.start();
		}
		// 友盟统计
		MobclickAgent.onResume(this);
	}

	
	@Override
	protected void onPause() {
		// serviceIntent is replaced on each command, and all of them target MusicService, so
		// onDestroy stops the same service whichever was last.
		if (SwitchUtil.music_switch) {
			serviceIntent = new Intent(mContext, MusicService.class);
			serviceIntent.putExtra("operate", MusicService.PAUSE);
			startService(serviceIntent);
		}
		super.onPause();

		if (btn != null) {
			btn.enableStart();
			btn.stop();
		}
		// 友盟统计
		MobclickAgent.onPause(this);
	}

	// 用户点击作品
	public void onClickWork(View v) {
		Intent intent = new Intent(this, GalleryActivity.class);
		startActivity(intent);
		soundPool.play(buttonId, 1, 1, 0, 0, 1);
	}

	// 用户点击声音开关
	public void onClickSound(View v) {
		soundPool.play(buttonId, 1, 1, 0, 0, 1);
		// The shared flag is flipped after the command is sent, and other screens follow the new
		// setting on their next pause or resume.
		if (SwitchUtil.music_switch) {
			soundIB.setImageResource(R.drawable.btn_sound_off_);
			serviceIntent = new Intent(mContext, MusicService.class);
			serviceIntent.putExtra("operate", MusicService.PAUSE);
			startService(serviceIntent);
			SwitchUtil.music_switch = false;
		} else {
			soundIB.setImageResource(R.drawable.btn_sound_on_);
			serviceIntent = new Intent(mContext, MusicService.class);
			serviceIntent.putExtra("operate", MusicService.START);
			startService(serviceIntent);
			SwitchUtil.music_switch = true;
		}
	}

	// 用户点击play
	public void onClickPlay(View v) {
		soundPool.play(buttonId, 1, 1, 0, 0, 1);
		Intent intent = new Intent(mContext, TemplateListActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		soundPool.release();
		// null only if this screen never sent a music command, for example when music was off on
		// every resume.
		if (serviceIntent != null) {
			stopService(serviceIntent);
		}
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
