package com.zenrano.ilcmylittlepony.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.zenrano.ilcmylittlepony.R;
import com.zenrano.ilcmylittlepony.util.LogInfo;

import java.io.IOException;

public class MusicService extends Service {
	
	private MediaPlayer mMediaPlayer;
	
	/**
	 * 开始:0 暂停:1 停止:2 切换:3 重置:4
	 */
	public static final int START=0,PAUSE=1,STOP=2,CHANGE=3,RESET=4;
	
	/**
	 * Set this before the service is created. STOP and RESET also reload this resource.
	 */
	public static int resource = R.raw.music_bg;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}	

	@Override
	public void onCreate() {
		super.onCreate();
		// create returns an already prepared player. A second prepare throws
		// IllegalStateException, which is caught here.
		mMediaPlayer = MediaPlayer.create(this, resource);
		
		try {
			mMediaPlayer.prepare();
		}	catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogInfo.log("service destroy");
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
		mMediaPlayer.release();
	}
	

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		// If the extra is missing, or the system restarts the service with no intent, the operation
		// defaults to STOP.
		int operate = intent == null ? STOP : intent.getIntExtra("operate", STOP);
		switch (operate) {
			case START:
				if (!mMediaPlayer.isPlaying()) {
           			mMediaPlayer.setLooping(true);
           			mMediaPlayer.start();
           		}
				break;
			case PAUSE:
				if (mMediaPlayer.isPlaying()) {  //暂停
                    mMediaPlayer.pause();
           		}
				break;
			case STOP: //停止
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                    // A stopped player cannot start again without preparing, so it is released and
                    // a new one is created for the next START.
                    mMediaPlayer.release();
                    mMediaPlayer = MediaPlayer.create(MusicService.this, resource);
                }
                break;
			case CHANGE: 
				// The old player is released, which silences it. The new track only plays after a
				// later START.
				mMediaPlayer.release();
				mMediaPlayer = MediaPlayer.create(MusicService.this, R.raw.drawing_bg);
				break;
			case RESET:
				mMediaPlayer.release();
				mMediaPlayer = MediaPlayer.create(MusicService.this, resource);
				break;
		}
	 }
}
