/*
 * Shows the drawing templates either as a 3D cover-flow gallery or as a three-page grid in a
 * ViewFlipper, with a star total read from the drawing database and kept on the application
 * object. Both views build cells from the images array and the application's templateList. A
 * template opens in TDrawingActivity only when its star requirement is met and is not -1. The
 * handler is published on the application, so other screens can post message 0 to reload data,
 * return to the gallery and play one unlock animation per newly opened template. The disable flag
 * blocks touches while animations or page turns run, and background music is driven through
 * MusicService intents.
 */
package com.zenrano.ilcmylittlepony.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zenrano.ilcmylittlepony.DB.DrawingDBService;
import com.zenrano.ilcmylittlepony.R;
import com.zenrano.ilcmylittlepony.adapter.G3ImageAdapter;
import com.zenrano.ilcmylittlepony.bean.DBTemplate;
import com.zenrano.ilcmylittlepony.bean.Template;
import com.zenrano.ilcmylittlepony.others.Gallery3D;
import com.zenrano.ilcmylittlepony.service.MusicService;
import com.zenrano.ilcmylittlepony.util.AnimationUtils;
import com.zenrano.ilcmylittlepony.util.SwitchUtil;

import java.io.IOException;

/**
 * 显示绘画项目
 */
public class TemplateListActivity extends Activity implements
		GestureDetector.OnGestureListener, View.OnTouchListener {

	/**
	 * Used for intents and bitmap drawing inside the anonymous classes below, where this would
	 * mean the inner object.
	 */
	Context mContext = this;

	private Gallery3D galleryFlow;
	private TextView nameTV;
	/**
	 * onResume refreshes this from templateList for mPosition each time the screen comes back.
	 */
	private TextView scoreTV;
	/**
	 * Written by loadData as starTotal over the maximum possible stars.
	 */
	private TextView starTotalTV;
	
	// 资源图片
	Integer[] images = {
						R.drawable.p2202p, 
						R.drawable.p2203p, 
						R.drawable.p2204p, 
						R.drawable.p2205p,
						R.drawable.p2206p, 
						R.drawable.p2207p, 
						R.drawable.p2210p, 
						R.drawable.p2211p,
						R.drawable.p2212p, 
						R.drawable.p2213p, 
						R.drawable.p2214p, 
						R.drawable.p2215p,
						R.drawable.p2216p, 
						R.drawable.p2299p
						};
	
	// grid表示状态标记
	public static final boolean GRID_VIEW_FLAG = true;
	// g3状态标记
	public static final boolean G3_VIEW_FLAG = false;

	/**
	 * Holds the three grid pages added by switchGridView; it is emptied when switching back to the
	 * gallery.
	 */
	private ViewFlipper gridVF;
	/**
	 * The visibility of this button and pagePreviousIB together encode the current grid page. On
	 * the first page previous is GONE and next is VISIBLE, on the middle page both are visible,
	 * and on the last page next is GONE. The page-turn code reads and updates this pair instead of
	 * asking the flipper.
	 */
	private ImageButton pageNextIB;
	private ImageButton pagePreviousIB;
	/**
	 * Replaced on every initG3; unlock asks it for the view at the target position.
	 */
	private G3ImageAdapter adapter;
	/**
	 * Plays the click and unlock effects and is released in onDestroy.
	 */
	private SoundPool soundPool;
	/**
	 * Sound ids returned by load, passed to play.
	 */
	private int buttonId;
	private int unlockId;

	// 选中项目位置
	protected int mPosition;
	/**
	 * Its image mirrors SwitchUtil.music_switch and is set in onResume and onClickSound.
	 */
	private ImageView soundIB;

	/**
	 * Routes touches to the OnGestureListener callbacks below; only onFling acts on them.
	 */
	private GestureDetector detector;
	
	
	/**
	 * Holds templateList, dbTemplate, starTotal and the handler reference, so other activities see
	 * the values this screen computes.
	 */
	private MyApplication mApplication;
	private DrawingDBService mDbService;
	
	View[] gridViews = null;
	
	//锁定图片初始位
	int firstLockIndex;
	//移动次数
	int moveCount;
	//待解锁图片数
	int unlockCount;
	
	/**
	 * Gallery position of the template being unlocked. onItemSelected compares the selected
	 * position with it to decide whether to play the animation.
	 */
	int index = 0;
	
	//不可操作标记
	boolean disable = false;
	
	//初始化应用标识
	private SharedPreferences mPreferences;
	/**
	 * True until the first-launch unlock run takes its first step; unlock then clears it and
	 * writes init_app false, so later launches skip that run.
	 */
	private boolean initApp;
	
	/**
	 * Message 0 carries the first position to unlock in arg1 and the number of templates to unlock
	 * in arg2; message 1 runs one unlock step. The handler is created with the activity, so it
	 * runs on that thread's looper.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				//重新加载数据并刷新列表
				case 0:
					firstLockIndex = msg.arg1;
					unlockCount = msg.arg2;
					
					// Reload first so that starTotal is current before the cells are rebuilt,
					// because each cell's lock state is decided from it.
					loadData();
					ImageButton gridIB = (ImageButton) findViewById(R.id.template_list_grid_ib);
					// In grid mode onclickGrid toggles back to the gallery, removing the grid and
					// calling initG3. Either way the unlock steps that follow run on a freshly
					// built gallery.
					if (switch_flag) {
						onclickGrid(gridIB);
					} else {
						initG3();
					}
					
					// disable stays set from here until the last animation ends in onItemSelected;
					// the one-second delay comes before the first step.
					if(unlockCount > 0){
						//不可操作标记设置
						disable = true;
						//初始化索引
						index = 0; 
						moveCount = 0;
						postDelayed(new Runnable() {

							@Override
							public void run() {
								
								unlock();
							}
						},1000);
					}
					break;
				case 1:
					unlock();
					break;
			}
			super.handleMessage(msg);
		}
		
		//解锁动画
		void unlock(){
			 //不可操作标记设置
			disable = true;
			
			// Each step takes the next position from firstLockIndex, which is post-incremented,
			// selects the item before it, and redraws the lock layer on the adapter's view for
			// that position. It then moves one item right so that onItemSelected sees the target
			// and plays the animation. Example: firstLockIndex 5 and unlockCount 2 give index 5,
			// selection 4 and then a move to 5; the next step gives index 6.
			Log.d("TemplateListActivity", "index&firstLockIndex&unlockCount" + index 
					+ "&" + firstLockIndex + "&" + unlockCount);
			//解锁索引自增1
			index = firstLockIndex++;
			//初始定位
			galleryFlow.setSelection(index-1);
			
			//移动次数+1
			moveCount++;
			//待解锁个数减1
			unlockCount--;
			//获取下一个图片View
			final View v = adapter.getView(index,null,null);
			//获取锁和星级标识
			View lockRL = v.findViewById(R.id.template_item_lock_rl);
			View quanIV = v.findViewById(R.id.template_item_lock_quan_iv);
			View starNum = v.findViewById(R.id.template_item_star_num);
			View unlockStars = v.findViewById(R.id.template_item_unlock_stars_tv);
			
			//显示锁定层，隐藏星级元素
			lockRL.setVisibility(View.VISIBLE);
			// Hiding the progress ring and the star labels leaves only the lock showing until the
			// animation removes it.
			quanIV.setVisibility(View.GONE);
			starNum.setVisibility(View.GONE);
			unlockStars.setVisibility(View.GONE);
			
			// On the first-launch run started from init, firstLockIndex is still 0, so index is 0
			// and selecting 0 makes that item the target. commit writes the cleared flag
			// synchronously.
			if(initApp){
				initApp = false;
				//设置默认选中
				galleryFlow.setSelection(0);
				SharedPreferences.Editor mEditor = mPreferences.edit();
				mEditor.putBoolean("init_app", initApp);
				mEditor.commit();
			}else{
				// Steps the gallery right from index-1; the resulting selection at index is what
				// starts the animation in onItemSelected.
				galleryFlow.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.template_list);
		
		// Publishing the handler on the application lets other screens post unlock messages to
		// this activity.
		mDbService = DrawingDBService.getInstance(mContext);
		mApplication = (MyApplication) getApplication();
		mApplication.templateListHandler = handler;
		
		//不可操作标记设置
		disable = true;
		
		// The first-launch step queued by init runs later from the message queue, and unlock sets
		// disable again there. The line after init clears the flag in the meantime.
		init();
		
		//不可操作标记设置
		disable = false;
	}

	void init() {

		soundIB = (ImageView) findViewById(R.id.sound_ib);
		pagePreviousIB = (ImageButton) findViewById(R.id.template_list_page_previous_ib);
		pageNextIB = (ImageButton) findViewById(R.id.template_list_page_next_ib);
		gridVF = (ViewFlipper) findViewById(R.id.template_list_grid_vf);
		nameTV = (TextView) findViewById(R.id.template_list_name_tv);
		scoreTV = (TextView) findViewById(R.id.template_list_score_tv);
		starTotalTV = (TextView) findViewById(R.id.template_list_star_total_tv_);

		// 绑定“不可操作”遮罩
		View disableFrame = findViewById(R.id.main_menu_disable_frame);
		
		// Indexed by template position, i.e. the 1-based index used in createTemplateView minus
		// one.
		gridViews = new View[images.length];
		
		// Touches on the disable frame go to onTouch, which consumes them while disable is set.
		disableFrame.setOnTouchListener(this);
		detector = new GestureDetector(this);
		
		// Allows up to 20 simultaneous streams on the music stream. setVolumeControlStream makes
		// the hardware volume keys adjust that stream on this screen.
		soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
		setVolumeControlStream(AudioManager.STREAM_MUSIC); 
		buttonId = soundPool.load(getApplicationContext(), R.raw.click, 0);
		unlockId = soundPool.load(getApplicationContext(), R.raw.unlock, 0);
		
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// init_app defaults to true, so a fresh install takes the first-launch path below.
		initApp = mPreferences.getBoolean("init_app", true);
		
		//不可操作标记设置
		disable = initApp;
		
		// loadData runs first so that dbTemplate and starTotal are filled before the gallery and
		// its click checks use them.
		loadData();
		
		initG3();
		
		// Selecting 1 first means that unlock's later selection of 0 is a change of item. unlock
		// then reassigns index from firstLockIndex.
		if(initApp){
			//启动动画
			galleryFlow.setSelection(1);
			
			//循环标记位
			index = -1;
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Wires a fresh gallery: a selection updates the name and score labels and may run an unlock
	 * animation, and a click opens an unlocked template. The item click listener is attached 300
	 * ms later, so taps in that window open nothing. The method ends by restoring mPosition and
	 * hiding both page buttons, which switchGridView reads as no page state yet.
	 */
	public void initG3() {
		
		// A new adapter is built on every call, including each switch back from grid, and the
		// template views are built again each time.
		adapter = new G3ImageAdapter(this, images);

		long time0 = System.currentTimeMillis();
		Log.d("TemplateListActivity", "___runtime___0");
		adapter.createTemplateViews();
		Log.d("TemplateListActivity", "___runtime___" + (System.currentTimeMillis() - time0));
		
		galleryFlow = (Gallery3D) findViewById(R.id.template_list_gallery);
		galleryFlow.setFadingEdgeLength(0);

		galleryFlow.setSpacing(50);
		galleryFlow.setAdapter(adapter);
		
		// 选中项发生变化时操作
		galleryFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// 当前位置
				mPosition = position;

				// stars == -1 marks an entry that can never be opened, so its name and score stay
				// hidden.
				if (mApplication.templateList.get(position).stars == -1) {
					
					nameTV.setVisibility(View.GONE);
					scoreTV.setVisibility(View.GONE);
					
				} else {
					// 显示画布名及历史最高分
					nameTV.setText(mApplication.templateList.get(position).name);
					scoreTV.setText("历史最高分:"
							+ mApplication.templateList.get(position).history);

					nameTV.setVisibility(View.VISIBLE);
					scoreTV.setVisibility(View.VISIBLE);

					// In grid mode the labels are hidden again even though they were just filled.
					if (switch_flag) {
						// gird时，g3隐藏画布名及历史最高分
						nameTV.setVisibility(View.GONE);
						scoreTV.setVisibility(View.GONE);
					}

				}
				
				// moveCount is non-zero only during an unlock sequence, and the animation plays on
				// the step's target alone; ordinary browsing skips it.
				if(moveCount > 0 && position == index){
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							//隐藏锁定层，播放解锁动画
							view.findViewById(R.id.template_item_lock_rl).setVisibility(View.GONE);
							final ImageView unlockLightIV = (ImageView)view.findViewById(R.id.template_item_unlock_light_iv);
							final ImageView unlockIV = (ImageView)view.findViewById(R.id.template_item_unlock_iv);
							unlockLightIV.setVisibility(View.VISIBLE);
							unlockIV.setVisibility(View.VISIBLE);
							// The listener drives the chain: the unlock sound plays when the
							// animation starts. When it ends, either message 1 starts the next
							// step, or the gallery steps back left and touches are re-enabled.
							AnimationUtils.vanishLong(unlockLightIV, new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
									soundPool.play(unlockId, 1, 1, 0, 0, 1);
								}
								
								@Override
								public void onAnimationRepeat(Animation animation) {
								}
								
								@Override
								public void onAnimationEnd(Animation animation) {
									unlockLightIV.setVisibility(View.GONE);
									unlockIV.setVisibility(View.GONE);
									// unlock has already decremented unlockCount for this step, so
									// zero here means this was the last step.
									if(unlockCount > 0){
										Message msg = new Message();
										msg.what = 1;
										handler.sendMessage(msg);
									} else {
										// Returns to the first template unlocked in this sequence.
										// Example: three steps starting at 5 end at 7, and two
										// left moves reach 5 again.
										for (int i = 0; i < moveCount-1; i++) {
											galleryFlow.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
										}
										moveCount = 0;
										//不可操作标记设置
										disable = false;
									}
								}
							});
						}
					}, 1000);
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				galleryFlow
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								
								// Rechecked at tap time against the current starTotal, so the lock
								// state follows the latest loadData.
								if ((mApplication.templateList.get(position).stars <= mApplication.starTotal)
										&& (mApplication.templateList
												.get(position).stars != -1)) {
									Intent intent = new Intent(mContext,
											TDrawingActivity.class);
									// position is the 0-based index into templateList, the same
									// key the grid cells send.
									intent.putExtra("position", position);
									startActivity(intent);
								} else {
									// 显示锁定样式
									AnimationUtils.animationSway(view.findViewById(R.id.template_item_lock_iv), null);
								}
								
							}
						});
			}
		},300);

		// mPosition keeps the last selected template across view switches and rebuilds.
		galleryFlow.setSelection(mPosition);

		nameTV.setVisibility(View.VISIBLE);
		scoreTV.setVisibility(View.VISIBLE);
		// Both page buttons GONE is the state that switchGridView treats as not yet paged.
		pagePreviousIB.setVisibility(View.GONE);
		pageNextIB.setVisibility(View.GONE);
	}

	/**
	 * state状态表示棋盘布局状态
	 */
	public boolean switch_flag = G3_VIEW_FLAG;

	@Override
	protected void onResume() {
		super.onResume();

		// music_switch is a static flag shared across screens; playback is started here only when
		// it is on.
		if (SwitchUtil.music_switch) {
			// 设置音乐按钮状态
			soundIB.setImageResource(R.drawable.btn_sound_on_);
			//发送播放信息
			Intent intent = new Intent(mContext,MusicService.class);
			intent.putExtra("operate", MusicService.START);
			startService(intent);
		} else {
			soundIB.setImageResource(R.drawable.btn_sound_off_);
		}

		// Takes the score for the remembered selection from templateList, where createTemplateView
		// copies history from the database rows.
		scoreTV.setText("历史最高分:" + mApplication.templateList.get(mPosition).history);
	}

	@Override
	protected void onPause() {
		if (SwitchUtil.music_switch) {
			Intent intent = new Intent(mContext,MusicService.class);
			intent.putExtra("operate", MusicService.PAUSE);
			startService(intent);
		} 
		super.onPause();
	}

	@Override
	protected void onRestart() {
		//恢复播放
		Intent intent = new Intent(mContext,MusicService.class);
		intent.putExtra("operate", MusicService.RESET);
		startService(intent);
		
		super.onRestart();
	}
	
	/**
	 * Reads the per-template rows into the application and sums their star_count into starTotal.
	 * starTotal is reset first, so repeated calls do not add up. The maximum counts three stars
	 * per template and leaves out the last images entry: 14 images give 13 * 3 = 39, shown as for
	 * example 12/39.
	 */
	void loadData() {
		mApplication.dbTemplate = mDbService.getTemplateArray();
		
		int starSum = (images.length - 1)*3;
		mApplication.starTotal = 0;
		
		//获取已获取的star_count
		for (DBTemplate t : mApplication.dbTemplate) {
			mApplication.starTotal += t.star_count;
		}
		starTotalTV.setText(mApplication.starTotal + "/" + starSum);
	}

	public void onClickBack(View view) {
		soundPool.play(buttonId, 1, 1, 0, 0, 1);
		finish();
	}

	/**
	 * 背景音乐加载与停止
	 */
	public void onClickSound(View v) {
		
		soundPool.play(buttonId, 1, 1, 0, 0, 1);
		
		// Flips the shared flag and sends PAUSE or START to MusicService; the icon shows the new
		// state.
		if (SwitchUtil.music_switch) {
			// 设置音乐按钮状态为off
			soundIB.setImageResource(R.drawable.btn_sound_off_);

			Intent intent = new Intent(mContext,MusicService.class);
			intent.putExtra("operate", MusicService.PAUSE);
			startService(intent);
			
			SwitchUtil.music_switch = false;

		} else {
			// 设置音乐按钮状态为on
			soundIB.setImageResource(R.drawable.btn_sound_on_);

			Intent intent = new Intent(mContext,MusicService.class);
			intent.putExtra("operate", MusicService.START);
			startService(intent);
			
			SwitchUtil.music_switch = true;
		}
	}

	/**
	 * 切换棋盘布局
	 */
	public void onclickGrid(View v) {
		
		soundPool.play(buttonId, 1, 1, 0, 0, 1);

		// v must be an ImageButton; the handler passes the grid toggle button it looks up by id.
		ImageButton ibv = (ImageButton) v;

		 // Switching to the grid builds the three pages before the flipper is shown. Switching
		 // back drops the pages, so the next switch builds them fresh, and rebuilds the gallery.
		 if (switch_flag == G3_VIEW_FLAG) {
			switch_flag = GRID_VIEW_FLAG;
			switchGridView();
			nameTV.setVisibility(View.GONE);
			scoreTV.setVisibility(View.GONE);
			gridVF.setVisibility(View.VISIBLE);
			galleryFlow.setVisibility(View.GONE);
			ibv.setImageResource(R.drawable.btn_coverflow_);
		} else if (switch_flag == GRID_VIEW_FLAG) {
			gridVF.removeAllViews();
			switch_flag = G3_VIEW_FLAG;
			initG3();
			gridVF.setVisibility(View.GONE);
			galleryFlow.setVisibility(View.VISIBLE);
			ibv.setImageResource(R.drawable.btn_grid_);
		}
	}

	/**
	 * 向前／向右翻页
	 * 
	 * @param v
	 */
	public void onClickPagePrevious(View v) {
		
		// disable blocks touches for one second while the flip animation plays.
		soundPool.play(buttonId, 1, 1, 0, 0, 1);
		
		//不可操作标记设置
		disable = true;
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				//不可操作标记设置
				disable = false;
			}
		}, 1000);
		gridVF.setInAnimation(android.view.animation.AnimationUtils.loadAnimation(this,
				R.anim.push_right_in));
		gridVF.setOutAnimation(android.view.animation.AnimationUtils.loadAnimation(this,
				R.anim.push_right_out));
		
		// Middle page to first page hides previous; last page to middle page shows both buttons.
		// On the first page neither branch matches and nothing flips, though the sound and the
		// one-second block still happen.
		if ((pageNextIB.getVisibility() == View.VISIBLE)
				&& pagePreviousIB.getVisibility() != View.GONE) {
			
			// 向右滑动翻页
			gridVF.showPrevious();
			pagePreviousIB.setVisibility(View.GONE);
			pageNextIB.setVisibility(View.VISIBLE);
			
		} else if (pagePreviousIB.getVisibility() == View.VISIBLE 
				&& pageNextIB.getVisibility() == View.GONE) {
			
			// 向右滑动翻页
			gridVF.showPrevious();
			pagePreviousIB.setVisibility(View.VISIBLE);
			pageNextIB.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 向后／向左翻页
	 * 
	 * @param v
	 */
	public void onClickPageNext(View v) {
		
		// switchGridView also calls this with a null view to jump to a page.
		soundPool.play(buttonId, 1, 1, 0, 0, 1);
		
		//不可操作标记设置
		disable = true;
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				//不可操作标记设置
				disable = false;
			}
		}, 1000);
		gridVF.setInAnimation(android.view.animation.AnimationUtils.loadAnimation(this,
				R.anim.push_left_in));
		gridVF.setOutAnimation(android.view.animation.AnimationUtils.loadAnimation(this,
				R.anim.push_left_out));
		// First page to middle, or middle to last; on the last page neither branch matches and
		// nothing flips.
		if ((pageNextIB.getVisibility() != View.GONE)
				&& (pagePreviousIB.getVisibility() != View.GONE)) {

			// 向左滑动翻页
			gridVF.showNext();
			pagePreviousIB.setVisibility(View.VISIBLE);
			pageNextIB.setVisibility(View.GONE);
			
		} else if (pageNextIB.getVisibility() != View.GONE) {
			
			// 向左滑动翻页
			gridVF.showNext();
			pagePreviousIB.setVisibility(View.VISIBLE);
			pageNextIB.setVisibility(View.VISIBLE);
		}
	}

	void switchGridView() {

		try {
			// 生成棋盘
			int indexS = 0;

			LayoutInflater inf = getLayoutInflater();

			TableLayout view1 = (TableLayout) inf.inflate(
					R.layout.template_grid_item, null);
			view1.setOnTouchListener(this);
			// count is the number of rows in the page layout, and each row gets three cells, so
			// one page holds count*3 templates.
			int count = view1.getChildCount();
			for (int i = 0; i < count; i++) {
				TableRow cv = (TableRow) view1.getChildAt(i);
				for (int j = 0; j < 3; j++) {
					android.widget.TableRow.LayoutParams tlp = new android.widget.TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT,
							TableRow.LayoutParams.WRAP_CONTENT);
					tlp.weight = 1;

					// Java evaluates arguments left to right, so the image uses the old indexS and
					// the second argument is that image's 1-based position; image 0 gets index 1.
					cv.addView(createTemplateView(images[indexS], ++indexS), tlp);
				}
			}

			TableLayout view2 = (TableLayout) inf.inflate(
					R.layout.template_grid_item, null);
			view2.setOnTouchListener(this);
			for (int i = 0; i < count; i++) {
				TableRow cv = (TableRow) view2.getChildAt(i);
				for (int j = 0; j < 3; j++) {
					android.widget.TableRow.LayoutParams tlp = new android.widget.TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT,
							TableRow.LayoutParams.WRAP_CONTENT);
					tlp.weight = 1;

					cv.addView(createTemplateView(images[indexS], ++indexS), tlp);
				}
			}

			TableLayout view3 = (TableLayout) inf.inflate(
					R.layout.template_grid_item, null);
			view3.setOnTouchListener(this);
			for (int i = 0; i < count; i++) {
				TableRow cv = (TableRow) view3.getChildAt(i);
				for (int j = 0; j < 3; j++) {
					android.widget.TableRow.LayoutParams tlp = new android.widget.TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT,
							TableRow.LayoutParams.WRAP_CONTENT);
					tlp.weight = 1;
					// Once every image is placed, the rest of the last page is filled with
					// invisible cells built from index images.length, so the table keeps its
					// columns. Example: with 14 images and two rows per page, pages one and two
					// hold 12, and page three holds 2 real cells and 4 fillers.
					if (indexS == images.length) {

						View vx = createTemplateView(images[0], indexS);
						vx.setVisibility(View.INVISIBLE);
						cv.addView(vx, tlp);

					} else {
						cv.addView(createTemplateView(images[indexS], ++indexS), tlp);
					}
				}
			}

			gridVF.addView(view1);
			gridVF.addView(view2);
			gridVF.addView(view3);

			// 初始显示状态
			if (pagePreviousIB.getVisibility() == View.GONE
					&& pageNextIB.getVisibility() == View.GONE) {
				pageNextIB.setVisibility(View.VISIBLE);
			}

			// 跳转到对应页面
			for (int page = mPosition / (count * 3); page > 0; page--) {
				onClickPageNext(null);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * index is 1-based, and index-1 addresses templateList and gridViews. The cell ends in one of
	 * three states: unlocked (requirement met and not -1), permanently locked (-1), or locked with
	 * a progress ring.
	 */
	private View createTemplateView(int id, final int index) throws IOException {
		Template tplt = mApplication.templateList.get(index - 1);

		LayoutInflater inf = getLayoutInflater();
		View view;
		if (gridViews[index-1] == null) {
			view = inf.inflate(R.layout.template_item_small, null);
		} else {
			view = gridViews[index-1];
		}
		
		ImageView iv = (ImageView) view.findViewById(R.id.template_item_src_iv);
		TextView unlockStars = (TextView) view.findViewById(R.id.template_item_unlock_stars_tv);
		iv.setBackgroundResource(id);
		unlockStars.setText(String.format("X%s", tplt.stars));
		
		Bitmap lockedBmp = null;
		// -1 has to be excluded explicitly, because -1 <= starTotal holds for any starTotal of 0
		// or more.
		if (tplt.stars <= mApplication.starTotal && (tplt.stars != -1)) {
			//隐藏锁定页
			view.findViewById(R.id.template_item_lock_rl).setVisibility(View.GONE);
			
			LinearLayout starLL = (LinearLayout) view.findViewById(R.id.template_item_star_ll);
			starLL.setVisibility(View.VISIBLE);
			
			// Copies history from the matching database row into the shared Template, which the
			// gallery labels and onResume read later. Each earned star fills the next child of the
			// star row, so star_count must not exceed that row's child count.
			for (DBTemplate t : mApplication.dbTemplate) {
				if (t.id == tplt.template_id) {
					tplt.history = t.history;
					
					int starCount = t.star_count;
					for (int i = 0; i < starCount; i++) {
						ImageView starV = (ImageView) starLL.getChildAt(i);
						starV.setBackgroundResource(R.drawable.star_full);
					}
				}
			}
			
		} else if (tplt.stars == -1) {
			//隐藏全部，只显示锁图标
			RelativeLayout rl = (RelativeLayout)view.findViewById(R.id.template_item_lock_rl);
			// Hides every child of the lock layer, then makes the lock icon visible again.
			int count = rl.getChildCount();
			for (int i = 0; i < count; i++) {
				rl.getChildAt(i).setVisibility(View.GONE);
			}
			view.findViewById(R.id.template_item_lock_iv).setVisibility(View.VISIBLE);
		} else {
			// The ring's sweep is the earned share of the requirement: starTotal 6 against stars 9
			// gives 360 * 6 / 9 = 240 degrees. stars exceeds starTotal in this branch, so the arc
			// stays under a full turn.
			ImageView quan = (ImageView) view.findViewById(R.id.template_item_lock_quan_iv);
			// 显示进度圈
			float sweepAngle = (360f*mApplication.starTotal) / tplt.stars;
			// 绘制进度圈图片
			lockedBmp = AnimationUtils.drawArcQuan(mContext,
					sweepAngle);
			quan.setImageBitmap(lockedBmp);
		}
		
		// The check is repeated at click time against the current starTotal; a locked cell sways
		// its lock icon instead of opening.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mApplication.templateList.get(index-1).stars <= mApplication.starTotal
						&& (mApplication.templateList.get(index-1).stars != -1)) {
					Intent intent = new Intent(mContext, TDrawingActivity.class);
					intent.putExtra("position", (index-1));
					startActivity(intent);
				} else {
					// 显示锁定样式
					AnimationUtils.animationSway(v.findViewById(R.id.template_item_lock_iv), null);
				}
			}
		});

		// Cells route touches through onTouch, so swipes over them turn pages and disable blocks
		// their taps.
		view.setOnTouchListener(this);

		return view;
	}

	/**
	 * Touches that reach the activity itself also go to the detector, so flings outside the cells
	 * turn grid pages too.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// 交给手势检测器处理
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning false leaves the down event unconsumed by onTouch, so a cell's own click
		// handling still gets the tap.
		return false;
	}

	/**
	 * A fling turns the page when the horizontal distance from start to end is more than 120
	 * pixels: leftward (e1.x - e2.x > 120) goes forward and rightward goes back, with the same
	 * button-state rules as the page buttons. It returns true for any such swipe, even on an end
	 * page where nothing flips, so the touch is consumed and no click follows.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		boolean forward = false;

		// If either event is null, nothing happens and false is returned, leaving the touch to the
		// view.
		if (e1 != null && e2 != null) {

			if ((e1.getX() - e2.getX()) > 120) {
				//不可操作标记设置
				disable = true;
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						//不可操作标记取消
						disable = false;
					}
				}, 1000);
				gridVF.setInAnimation(android.view.animation.AnimationUtils.loadAnimation(this,
						R.anim.push_left_in));
				gridVF.setOutAnimation(android.view.animation.AnimationUtils.loadAnimation(this,
						R.anim.push_left_out));
				if ((pageNextIB.getVisibility() != View.GONE)
						&& (pagePreviousIB.getVisibility() != View.GONE)) {

					// 向左滑动翻页
					gridVF.showNext();
					pagePreviousIB.setVisibility(View.VISIBLE);
					pageNextIB.setVisibility(View.GONE);
					
				} else if (pageNextIB.getVisibility() != View.GONE) {
					
					// 向左滑动翻页
					gridVF.showNext();
					pagePreviousIB.setVisibility(View.VISIBLE);
					pageNextIB.setVisibility(View.VISIBLE);
				}
				forward = true;
			} else if ((e1.getX() - e2.getX()) < -120) {
				//不可操作标记设置
				disable = true;
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						//不可操作标记取消
						disable = false;
					}
				}, 1000);
				gridVF.setInAnimation(android.view.animation.AnimationUtils.loadAnimation(this,
						R.anim.push_right_in));
				gridVF.setOutAnimation(android.view.animation.AnimationUtils.loadAnimation(this,
						R.anim.push_right_out));
				if ((pageNextIB.getVisibility() == View.VISIBLE)
						&& pagePreviousIB.getVisibility() != View.GONE) {
					// 向右滑动翻页
					gridVF.showPrevious();
					pagePreviousIB.setVisibility(View.GONE);
					pageNextIB.setVisibility(View.VISIBLE);
				} else if (pagePreviousIB.getVisibility() == View.VISIBLE 
						&& pageNextIB.getVisibility() == View.GONE) {
					// 向右滑动翻页
					gridVF.showPrevious();
					pagePreviousIB.setVisibility(View.VISIBLE);
					pageNextIB.setVisibility(View.VISIBLE);
				}
				forward = true;
			}
		}
		
		return forward;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}
	
	@Override
	protected void onDestroy() {
		// Release frees the loaded click and unlock sounds.
		soundPool.release();
		super.onDestroy();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While disabled every touch is consumed. Otherwise the gesture detector sees it; a swipe
		// that turns the page is consumed too, and any other touch lets the view handle clicks.
		if(disable){
			return true;
		} else {
			return detector.onTouchEvent(event);
		}
	}

}
