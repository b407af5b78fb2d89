/*
 * Lets the user decorate a finished picture held in mApplication.combineBmp with stickers, then
 * saves it and shows a score result. Thumbnails loaded from assets form a selectable dish, and a
 * tap on the background picture places a half-size copy of the chosen sticker centred on the
 * touch. Each placed sticker can be dragged, and it is removed when dragged mostly outside the
 * picture bounds computed in onCreate. onClickSave draws the stickers onto a copy of the picture
 * scaled to its on-screen size, stores an album entry and the template's best score and stars, and
 * sets saved. Setting saved freezes dragging and lets onClickDrawnext forward the unlock message
 * built by unlockAnalyze.
 */
package com.zenrano.ilcmylittlepony.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrano.ilcmylittlepony.DB.DrawingDBService;
import com.zenrano.ilcmylittlepony.R;
import com.zenrano.ilcmylittlepony.bean.DBAlbum;
import com.zenrano.ilcmylittlepony.bean.DBTemplate;
import com.zenrano.ilcmylittlepony.bean.Template;
import com.zenrano.ilcmylittlepony.service.MusicService;
import com.zenrano.ilcmylittlepony.util.AnimationUtils;
import com.zenrano.ilcmylittlepony.util.LogInfo;
import com.zenrano.ilcmylittlepony.util.SwitchUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class TStickerActivity extends Activity {

	/**
	 * Stickers are numbered 1 through this value inclusive, and each number needs an asset in both
	 * the thumbs and images folders.
	 */
	int max_sticker_index=11;
	/**
	 * Built by unlockAnalyze during a save and sent to the application's template list handler by
	 * onClickDrawnext; it stays null until unlockAnalyze runs.
	 */
	private Message msg;
	private RelativeLayout mainRV;
	private RelativeLayout resultV;	
	private LinearLayout stickerDishLL;
	private ArrayList<ImageButton> stickerVs=new ArrayList<ImageButton>();
	private int screenWidth, screenHeight;
	private Context mContext=this;

	/**
	 * Number of the sticker chosen in the dish, or -1 while none is chosen, in which case
	 * background taps place nothing.
	 */
	protected int newStickerID=-1;
	private ImageView bgIV;
	private SoundPool soundPool;
	private int buttonId;
	private int starFullId;
	private MyApplication mApplication;
	/**
	 * Guards onClickSave against a second run; saved is set only at the end of that method.
	 */
	private boolean saving;
	/**
	 * Screen bounds of the centred, scaled picture, used to reject taps outside it and to remove
	 * stickers dragged out of it.
	 */
	private float x0, x1, y0, y1;
	/**
	 * Fits the picture to the screen without enlarging it; onClickSave scales the picture by this
	 * before drawing stickers.
	 */
	private float scaleSize=1f;
	/**
	 * Once true, MultiPointTouchListener ignores touches and the waiting thread in onClickDrawnext
	 * goes on.
	 */
	private boolean saved=false;
	private int stickerAddId;

	private DrawingDBService mDbService;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.t_sticker);

		DisplayMetrics dm = getResources().getDisplayMetrics();

		mApplication = (MyApplication) getApplication();		
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
    	float scaleSizeW=screenWidth/(float) mApplication.combineBmp.getWidth();
    	float scaleSizeH=screenHeight/(float) mApplication.combineBmp.getHeight();
    	
    	// For a 600x400 picture on a 480x800 screen, scaleSizeW is 0.8 and scaleSizeH is 2. They
    	// are not both above 1, so scaleSize is the smaller one, 0.8, and the picture shows at
    	// 480x320.
    	if(scaleSizeW>1  & scaleSizeH>1){
    		scaleSize=1;
    	}else {
    		scaleSize=scaleSizeW<scaleSizeH?scaleSizeW:scaleSizeH;
    	}
    	
    	// x0 and x1, y0 and y1 bound where the centred picture is drawn. For a picture 400 px tall
    	// on a 480 px screen, y0 is 40 and y1 is 440.
    	x0=(screenWidth-mApplication.combineBmp.getWidth()*scaleSize)/2;
    	x1=x0+mApplication.combineBmp.getWidth()*scaleSize;
    	y0=(screenHeight-mApplication.combineBmp.getHeight()*scaleSize)/2;
    	y1=y0+mApplication.combineBmp.getHeight()*scaleSize;

		init();
	}

    @Override
	protected void onResume() {
		super.onResume();
		// The music service is told to start only when the music switch is on; onPause sends PAUSE
		// under the same check.
		if(SwitchUtil.music_switch){
			Intent intent=new Intent(mContext,MusicService.class);
			intent.putExtra("operate", MusicService.START);
		    startService(intent);
		}
	}
	
	@Override
  	protected void onPause() {
		if(SwitchUtil.music_switch){
			Intent intent=new Intent(mContext,MusicService.class);
			intent.putExtra("operate", MusicService.PAUSE);
		    startService(intent);
		}
		super.onPause();
	}
	@Override
	protected void onStop() {		
		super.onStop();
	}
	void init() {

		bgIV = (ImageView) findViewById(R.id.t_sticker_bg_iv);

		stickerDishLL = (LinearLayout) findViewById(R.id.t_sticker_dish_ll);
		mainRV = (RelativeLayout) findViewById(R.id.t_stacker_rv);
		resultV = (RelativeLayout) findViewById(R.id.t_sticker_result_);

		bgIV.setImageBitmap(mApplication.combineBmp);

		bgIV.setOnTouchListener(onTouchBg);
		mDbService = DrawingDBService.getInstance(mContext);

		// The pool plays up to 20 streams at once. Each load returns the sound ID later passed to
		// play, and the volume keys then adjust the music stream.
		soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		buttonId = soundPool.load(getApplicationContext(), R.raw.click, 0);
		starFullId = soundPool.load(getApplicationContext(), R.raw.star_full, 0);
		stickerAddId = soundPool.load(getApplicationContext(), R.raw.sticker_add, 0);
		
		// A missing thumbnail asset stops loading at that sticker, and the stickers added before
		// it stay in the dish.
		try {
			loadStickers();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	void loadStickers() throws IOException {
		for (int i = 1; i <= max_sticker_index; i++) {
			ImageButton iv = createStickerV(i);
			stickerDishLL.addView(iv);
			stickerVs.add(iv);
		}
	}
	
	@SuppressLint("NewApi")
	ImageButton createStickerV(final int stickerId) throws IOException {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// ARGB_4444 stores two bytes per pixel, half of ARGB_8888.
		opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
		opt.inPurgeable = true;
		opt.inInputShareable = true;

		// For sticker 3 this gives "Sticker/thumbs/sticker_thumb_3.png".
		String filename = String.format("Sticker/thumbs/sticker_thumb_%s.png",
				stickerId);
		Log.d("TStickerActivity", "filename is " + filename);
		InputStream is = mContext.getResources().getAssets().open(filename);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		
		ImageButton ib = new ImageButton(mContext);
		ib.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		ib.setImageBitmap(bitmap);
		ib.setBackgroundColor(Color.TRANSPARENT);
		ib.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the sticker already chosen changes nothing. Choosing another one first
				// resets every thumbnail to zero margins, using one shared params object.
				if (newStickerID != stickerId) {
					newStickerID = stickerId;
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
					lp.setMargins(0, 0, 0, 0);
					for (ImageButton ivc : stickerVs) {
						ivc.setLayoutParams(lp);
					}
					// lift the selected sticker above the others
					LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
					blp.setMargins(0, 0, 0, 20);
					v.setLayoutParams(blp);
				}
			}
		});
		is.close();
		return ib;
	}
		
	OnTouchListener onTouchBg=new OnTouchListener() {
		

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// The method returns false at its end, so after ACTION_DOWN this view gets no more
				// events of that gesture and each tap arrives as its own down event. The sound
				// plays before the bounds check, so it also plays for taps outside the picture.
				if (newStickerID != -1) {
					soundPool.play(stickerAddId, 1, 1, 0, 0, 1);	

					// Raw screen coordinates are used because x0 to y1 are measured from the
					// screen edges.
					int x = (int) event.getRawX();
					int y = (int) event.getRawY();

					// Touches outside the picture are consumed without placing a sticker.
					if (x < x0 || x > x1 || y < y0 || y > y1)
						return true;

					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
					opt.inPurgeable = true;
					opt.inInputShareable = true;

					String filename = String.format("Sticker/images/sticker_%s.png",
							newStickerID);
					Log.d("TStickerActivity", "filename is " + filename);
					InputStream is = null;
					try {
						is = mContext.getResources().getAssets().open(filename);
					} catch (IOException e) {
						e.printStackTrace();
					}

					Matrix matrix = new Matrix();
					// The full sticker image is halved in both directions; filtering is on, so the
					// reduced image is smoothed.
					matrix.postScale(.5f, .5f);

					Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), 
							matrix, true);

					ImageButton ib = new ImageButton(mContext);

					ib.setLayoutParams(new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
					ib.setImageBitmap(bitmap);
					ib.setBackgroundColor(Color.TRANSPARENT);
					// Each placed sticker gets its own listener instance, so drag state is never
					// shared between stickers.
					ib.setOnTouchListener(new MultiPointTouchListener(ib));
			        // RelativeLayout converts the plain LayoutParams into its own type, which is
			        // why the cast below succeeds.
			        mainRV.addView(ib, 	new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

					int btmpW = bitmap.getWidth();
					int btmpH = bitmap.getHeight();
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ib
							.getLayoutParams();

					// centre the new sticker on the touch point
					int left = x - btmpW / 2;
					int top = y - btmpH / 2;
					int right = screenWidth - (btmpW / 2 + x);
					int bottom = screenHeight - (btmpH / 2 + y);
					
					// Right and bottom are distances from the screen edges. For a 100x80 sticker
					// tapped at 300,200 on a 480x800 screen, the margins are 250, 160, 130 and
					// 560.
					params.setMargins(left, top, right, bottom);
					// Asks for a new layout pass so the margins just set take effect.
					v.requestLayout();

				}
			}break;
			}
			return false;
		}
	};
	public class MultiPointTouchListener implements OnTouchListener {
		public ImageView image;
		/**
		 * Copied from the image on each down and set back after every event, so it leaves the
		 * image's content transform as it was.
		 */
		Matrix matrix = new Matrix();
		Matrix savedMatrix = new Matrix();
		// We can be in one of these 3 states
		static final int NONE = 0;
		static final int DRAG = 1;
		static final int ZOOM = 2;
		int mode = NONE;
		PointF start = new PointF();
		PointF mid = new PointF();
		float oldDist = 1f;

		/**
		 * Stay -1 until the first move, which lets ACTION_UP tell whether new bounds were
		 * computed.
		 */
		private int left = -1;
		private int top = -1;
		private int right = -1;
		private int bottom = -1;

		/**
		 * Raw position of the previous event. Deltas are measured from it, so each move adds only
		 * the latest step.
		 */
		int lastX;
		int lastY;

		public MultiPointTouchListener(ImageView view) {
			image = view;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
					
					
		    // After a save, returning false lets touches pass through and the stickers stay where
		    // they are.
		    if(saved){return false;}else{
			image.setScaleType(ImageView.ScaleType.MATRIX);
			ImageView view = (ImageView) v;
			// ACTION_MASK strips the pointer index bits, so the action can be compared alone.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				matrix.set(view.getImageMatrix());
				savedMatrix.set(matrix);
				start.set(event.getX(), event.getY());
				mode = DRAG;

				break;
			case MotionEvent.ACTION_UP:
				// Writes the dragged bounds back as margins, so a later layout pass keeps the
				// sticker where v.layout put it. With no break, ACTION_UP then runs the move step
				// below as well.
				if (mode == DRAG && (left != -1 || top != -1 || right != -1 || bottom != -1)) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v
							.getLayoutParams();
					params.setMargins(left, top, screenWidth - right, screenHeight
							- bottom);
					v.requestLayout();
				}
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					int dx = (int) event.getRawX() - lastX;
					int dy = (int) event.getRawY() - lastY;

					left = v.getLeft() + dx;
					top = v.getTop() + dy;
					right = v.getRight() + dx;
					bottom = v.getBottom() +dy;

					// a sticker dragged more than half out of the picture is removed
					if (left < x0 && left - x0 + v.getWidth() < v.getWidth()/2) {
						mainRV.	removeView(view);
					}
					if (right > x1
							&& right - x1 > v.getWidth()/2) {
						mainRV.removeView(view);
					}
					if (top < y0 && top - y0 + v.getHeight() < v.getHeight()/2) {
						mainRV.removeView(view);
					}
					if (bottom > y1 && bottom - y1 > v.getHeight()/2) {
						mainRV.removeView(view);
					}
					// Moves the view directly without a layout pass; the margins follow only on
					// ACTION_UP.
					v.layout(left, top, right, bottom);		
					
					Log.i("", "position："+left+", "+top+", "+right+", "+bottom+"__bgIV.getY___");

					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
				}

				break;
				
			}

			view.setImageMatrix(matrix);
		    }
			// Returning true keeps the rest of the gesture coming to this sticker.
			return true; // indicate event was handled
		}

		/** Determine the space between the first two fingers */
		private float spacing(MotionEvent event) {
			// The event must have at least two pointers, since getX(1) throws on a single-pointer
			// event.
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		}

		/** Calculate the mid point of the first two fingers */
		private void midPoint(PointF point, MotionEvent event) {
			// Writes the average of the two pointers into the given point instead of returning a
			// new one.
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		}
	}
	
	public synchronized void onClickSave(final View view) {
		// The button is disabled and saving is checked under the lock, so repeated taps run the
		// body once.
		view.setEnabled(false);
		if (saving)
			return;
		saving = true;
		soundPool.play(buttonId, 1, 1, 0, 0, 1);
		view.setVisibility(View.GONE);
		Bitmap oBmp=mApplication.combineBmp;
		Matrix mMatrix=new Matrix();
		mMatrix.postScale(scaleSize, scaleSize);
		
		// The scaled copy replaces the application's picture, and the stickers are drawn onto it.
		mApplication.combineBmp = Bitmap.createBitmap(oBmp, 0, 0, oBmp.getWidth(),
				 oBmp.getHeight(), mMatrix, false);
		Canvas canvas = new Canvas(mApplication.combineBmp);

		// draw every placed sticker onto the picture
		int childCount = mainRV.getChildCount();
		for (int i = 0; i < childCount; i++) {
			ImageView iv = (ImageView) mainRV.getChildAt(i);
			Bitmap bmp = ((BitmapDrawable) iv.getDrawable()).getBitmap();
			// The picture was scaled by scaleSize to its on-screen size, so view positions map to
			// its pixels. Subtracting x0 and y0 turns screen positions into picture pixels.
			canvas.drawBitmap(bmp, iv.getLeft()-x0, iv.getTop()-y0, null);
		}

		// The score and the template index come from the intent that started this activity.
		int scoreSum = getIntent().getIntExtra("score_sum", -1);
		final int position = getIntent().getIntExtra("position", -1);
		mApplication = (MyApplication) getApplication();
		final Template mTemplate = mApplication.templateList.get(position);
		resultV.setVisibility(View.VISIBLE);
		TextView scoreTv = (TextView) resultV.findViewById(R.id.result_score_tv);
		TextView historyTv = (TextView) resultV
				.findViewById(R.id.result_history_tv);
		LinearLayout starLL = (LinearLayout) resultV
				.findViewById(R.id.result_star_ll);
		ImageView unlockIV = (ImageView) resultV
				.findViewById(R.id.t_result_unlock_iv);
		View nextBtn = findViewById(R.id.t_drawing_drawnext_ib);

		AnimationUtils.largen(nextBtn, null);
		scoreTv.setText(String.valueOf(scoreSum));
		int starCount = 0;
		// With one_star 60 and two_star 80, a score of 45 gives 1 star, 70 gives 2 and 85 gives 3.
		// A score of 0 or less that is also below one_star gives none.
		if (scoreSum > 0 && scoreSum < mTemplate.one_star) {
			starCount = 1;
		} else if (mTemplate.one_star <= scoreSum
				&& scoreSum < mTemplate.two_star) {
			starCount = 2;
		} else if (mTemplate.two_star <= scoreSum) {
			starCount = 3;
		}

		// Only the first starCount stars in the row are filled.
		for (int i = 0; i < starCount; i++) {
			ImageView starV = (ImageView) starLL.getChildAt(i);
			starV.setBackgroundResource(R.drawable.star_full_x2);
		}
		
		DBAlbum album = new DBAlbum();

		// The thumbnail is 240 px tall, or 360 px on screens wider than 1000 px. An 800 px picture
		// gives a scale of 0.3.
		float scale = 240.f / mApplication.combineBmp.getHeight();
		if (screenWidth > 1000) {
			scale = 360.f/ mApplication.combineBmp.getHeight();
		}
		LogInfo.log("combineBmp_sacle =" + scale);
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		
		album.thumbnail = Bitmap.createBitmap(
				mApplication.combineBmp, 0, 0,
				mApplication.combineBmp.getWidth(),
				mApplication.combineBmp.getHeight(), matrix, true);
		album.combinedbmp = mApplication.combineBmp;
		LogInfo.log("album.thumbnail =" + album.thumbnail.getWidth() + "   "
				+ album.thumbnail.getHeight());
		mDbService.insertAlbum(album);
		
		DBTemplate dbTemplate = mDbService
				.getTemplateById(mTemplate.template_id);
		// On the first save of this template, the shown best score is 0 and a new record gets this
		// score and these stars, all of which count as new for unlocking.
		if (dbTemplate == null) {
			historyTv.setText("历史最高分:0");

			dbTemplate = new DBTemplate();
			dbTemplate.id = mTemplate.template_id;
			dbTemplate.star_count = starCount;
			dbTemplate.history = scoreSum;
			unlockAnalyze(starCount);

			mDbService.insertTemplate(dbTemplate);
		} else {
			historyTv.setText("历史最高分:" + dbTemplate.history);
			Log.d("", "old dbTemplate::" + dbTemplate.id + ","
					+ dbTemplate.star_count + "," + dbTemplate.history);
			// On later saves, only stars beyond the stored count go to unlockAnalyze, and the
			// record keeps the higher stars and score. Stored 2 stars and 75 against a new 3 stars
			// and 90 unlocks 1 star and stores 3 and 90.
			if (dbTemplate.star_count < starCount) {
				int addStarCount = starCount - dbTemplate.star_count;

				unlockAnalyze(addStarCount);
			}
			starCount = dbTemplate.star_count >= starCount ? dbTemplate.star_count
					: starCount;
			dbTemplate.star_count = starCount;
			scoreSum = dbTemplate.history >= scoreSum ? dbTemplate.history
					: scoreSum;
			dbTemplate.history = scoreSum;
			mDbService.updateTemplate(dbTemplate);
		}
		// Keeps the in-memory template's best score in step with the database.
		mTemplate.history = dbTemplate.history;

		// The unlock image shows only when unlockAnalyze counted at least one newly reachable
		// template.
		if (null != msg && msg.arg2 > 0) {
			unlockIV.setVisibility(View.VISIBLE);
		}

		// Setting saved freezes the stickers and releases the thread waiting in onClickDrawnext.
		saved = true;
		findViewById(R.id.t_sticker_dish_sv).setVisibility(View.GONE);
		findViewById(R.id.t_sticker_dish_bg_iv).setVisibility(View.GONE);		
		view.setVisibility(View.GONE);		
		
		soundPool.play(starFullId, 1, 1, 0, 0, 1);
	}

	/**
	 * Counts templates whose star requirement lies above the current total but within the total
	 * plus the new stars. With a total of 5 and 2 new stars, templates needing 6, 7 and 9 give an
	 * unlock count of 2, and the first index is that of the template needing 6.
	 * mApplication.starTotal is not changed here.
	 */
	void unlockAnalyze(int addStarCount) {
		ArrayList<Template> list = mApplication.templateList;

		int starTotal = mApplication.starTotal;
		int newStarTotal = addStarCount + mApplication.starTotal;
		boolean first = true;

		int firstLockIndex = 0;
		int unlockCount = 0;

		for (int i = 0; i < list.size(); i++) {
			Template tplt = list.get(i);
			// A requirement of -1 is skipped, and only templates above the current total count as
			// locked.
			if (tplt.stars > starTotal) {
				if (tplt.stars != -1) {
					if (tplt.stars <= newStarTotal) {
						unlockCount++;
					}

					if (first) {
						firstLockIndex = i;
						first = false;
					}
				}
			}
		}

		// arg1 holds the index of the first template locked before this save, and arg2 holds how
		// many became reachable.
		msg = new Message();
		msg.arg1 = firstLockIndex;
		msg.arg2 = unlockCount;
		msg.what = 0;

	}

	public void onClickDrawnext(View view) {
		soundPool.play(buttonId, 1, 1, 0, 0, 1);
		// The wait runs on a new thread, so finish() below is reached at once. The message is sent
		// from that thread after saved becomes true.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// wait until the result has been saved
				while (!saved)
					;

				// msg stays null if no save ever reached unlockAnalyze, and then nothing is sent.
				if (msg != null) {
					mApplication.templateListHandler.sendMessage(msg);
				}
			}
		}).start();
		finish();
	}

	@Override
	protected void onDestroy() {
		// Frees the loaded sounds; play calls on this pool no longer sound after this.
		soundPool.release();
		super.onDestroy();
	}
}
