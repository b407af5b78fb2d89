/*
 * Runs one colouring screen that has two tools: a tap-to-fill mode and a free-hand pen and eraser
 * layer. onCreate loads four PNG layers of the selected template from assets. Taps on the fill
 * layer run a scanline flood fill on a background thread, and this fill edits the unscaled
 * mOriginalBitmap. Pen strokes go to a PaintView bitmap kept at screen scale. Saving merges the
 * background, the fill layer, the up-scaled pen layer and the outline overlay into a 2048x1536
 * bitmap held by the application, scores it with statScore, and hands off to TStickerActivity. The
 * fill thread, combine and onDestroy all lock on the activity, so a fill and the save or recycle
 * of its bitmap cannot overlap.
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
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenrano.ilcmylittlepony.R;
import com.zenrano.ilcmylittlepony.bean.Color2Score;
import com.zenrano.ilcmylittlepony.bean.Coordinate;
import com.zenrano.ilcmylittlepony.bean.DrawColor;
import com.zenrano.ilcmylittlepony.bean.Score;
import com.zenrano.ilcmylittlepony.bean.TPoint;
import com.zenrano.ilcmylittlepony.bean.Template;
import com.zenrano.ilcmylittlepony.others.PaintView;
import com.zenrano.ilcmylittlepony.service.MusicService;
import com.zenrano.ilcmylittlepony.util.SwitchUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * All bitmap work is done at the reference size r_width x r_height. Only what is shown on screen
 * is shrunk by scaleSize, and touch points are divided by it to get back to reference pixels.
 */
@SuppressLint("HandlerLeak") public class TDrawingActivity extends Activity implements OnTouchListener {
	private ImageView tFrameIV,mFrameIV, cFrameIV;
	private PaintView paintframe;
	private ImageButton soundIB, originIB;
	private LinearLayout penDishLL,colorDishLL;
	private HorizontalScrollView  penDishSV,colorDishSV;
	private View eraserIB,saveIB;
	private SoundPool soundPool;
	private DisplayMetrics dm;
	private Matrix mMatrix;
	private Bitmap mOriginalBitmap, mPngBitmap,fPngBitmap;
	private Bitmap paintBitmap;
	private MediaPlayer mMediaPlayer;
	private int buttonId, paintId,showOriginId,clickDishId,changePaintId,changePencilId;
	private int mBitmapWidth;
	private int mBitmapHeight;
	/**
	 * Work stack of pending seeds for scanlineSeedfill. It is rebuilt on every fill call and
	 * cleared in onDestroy.
	 */
	private LinkedList<CPoint> cPoints;
	private Template mTemplate;
	private MyApplication mApplication;
	/**
	 * Reference resolution of the template art. The template bitmaps and the combined result use
	 * these dimensions.
	 */
	private float r_height=1536,r_width=2048;
	/**
	 * Factor from reference pixels to screen pixels. It stays at 1 only when the screen is larger
	 * than the reference in both directions.
	 */
	private float scaleSize=1;
	private ArrayList<ImageView> colorVs=new ArrayList<ImageView>(),penVs=new ArrayList<ImageView>();
	/**
	 * Colour ids the random pick and getColorIdByColor draw from: the template's own colours
	 * followed by 1..12. An id can appear twice, and each copy raises its chance in getColorById.
	 */
	private ArrayList<Integer> tColors;
	Context mContext = TDrawingActivity.this;
	/**
	 * Selected fill colour id and pen colour id. -1 is the "all" entry, and it makes getColorById
	 * pick a random colour again on every use.
	 */
	int newColourColorID = -1,newPenColorID = -1;
	private Random random;
	/**
	 * Set while a fill is running or its result has not yet been shown. A tap that arrives during
	 * this time is dropped instead of queued.
	 */
	private boolean isDrawing = false;
	protected int eraser_width=30;
	boolean isPen = true;
	/**
	 * Background colour for transparent areas. isBackground sets it, and combine paints it first.
	 */
	protected int bgColor=Color.WHITE;
	/**
	 * Given to the PaintView. Its handleMessage is empty, so any message it receives is ignored.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
		}
	};
	private boolean toSticker=false;
	private boolean isDraw_Pencil;
	/**
	 * Makes combine run its body once per activity, even if save fires again before finish takes
	 * effect.
	 */
	private boolean combining;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.t_drawing);
		// Tells the music service to change track on entering this screen. init must run before
		// loadData, because mTemplate and mMatrix are set there.
		Intent intent=new Intent(mContext,MusicService.class);
		intent.putExtra("operate", MusicService.CHANGE);
		startService(intent);
		init();
		// The template id names the asset files: Templates/<id>t.png, m.png, c.png and f.png.
		String filename=mTemplate.template_id+"";
		try {
			loadData(filename);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	boolean operate=false;
	/**
	 * Binds the views, loads the click sounds, works out scaleSize and mMatrix from the screen
	 * size, and selects the template given by the intent's "position" index into the application's
	 * template list.
	 */
	@SuppressLint("NewApi") void init(){
		tFrameIV=(ImageView) findViewById(R.id.t_drawing_t_png_iv);
		mFrameIV = (ImageView) findViewById(R.id.t_drawing_m_png_iv);
		cFrameIV=(ImageView) findViewById(R.id.t_drawing_c_png_iv);
		soundIB=(ImageButton) findViewById(R.id.sound_ib);
		originIB=(ImageButton)findViewById(R.id.origin_ib);
		eraserIB=findViewById(R.id.t_drawing_eraser_dish_ib);
		saveIB=findViewById(R.id.save_ib);
		colorDishLL=(LinearLayout) findViewById(R.id.t_drawing_color_dish_ll);
		penDishLL=(LinearLayout) findViewById(R.id.t_drawing_pen_dish_ll);
		paintframe=(PaintView) findViewById(R.id.paintframe);
		colorDishSV=(HorizontalScrollView) findViewById(R.id.t_drawing_color_dish_sv);
		penDishSV=(HorizontalScrollView) findViewById(R.id.t_drawing_pen_dish_sv);
		// Up to 20 sounds can play at once. The ids kept here are the handles later passed to
		// play.
		soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		buttonId = soundPool.load(mContext, R.raw.click, 0);
		paintId = soundPool.load(mContext, R.raw.paint, 0);
		showOriginId = soundPool.load(mContext, R.raw.show_origin, 0);
		clickDishId = soundPool.load(mContext, R.raw.switch_dish, 0);
		changePaintId = soundPool.load(mContext, R.raw.change_paint, 0);
		changePencilId = soundPool.load(mContext, R.raw.change_pencil, 0);
		tFrameIV.setOnTouchListener(this);
		originIB.setOnTouchListener(this);
		paintframe.setOnTouchListener(this);
		paintframe.setHandler(mHandler);
		tFrameIV.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		cFrameIV.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mMatrix = new Matrix();
		// Worked example: a 1280x800 screen gives 0.625 and about 0.521, so scaleSize is about
		// 0.521 and a 2048x1536 template shows at about 1067x800. The smaller factor keeps both
		// dimensions on screen.
		float scaleSizeW = dm.widthPixels / r_width;
		float scaleSizeH = dm.heightPixels / r_height;
		if (scaleSizeW > 1 & scaleSizeH > 1) {
			scaleSize = 1;
		} else {
			scaleSize = (scaleSizeW < scaleSizeH ? scaleSizeW : scaleSizeH);
		}
		mMatrix.postScale(scaleSize, scaleSize);
		int position=getIntent().getIntExtra("position", -1);
		mApplication=(MyApplication) getApplication();
		mTemplate=mApplication.templateList.get(position);
		// Drawing time for the score bonus is measured from here.
		mApplication.drawingStartTime=System.currentTimeMillis();
		random=new Random();
		// The pen dish is active at start, so the PaintView takes touches until onClickDish
		// switches to fill mode.
		if(isPen){
			paintframe.setPaintable(true);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	/**
	 * Resumes background music only when the global switch is on, and sets the sound button image
	 * to match.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(SwitchUtil.music_switch){
			soundIB.setImageResource(R.drawable.btn_sound_on_);
			Intent intent=new Intent(mContext,MusicService.class);
			intent.putExtra("operate", MusicService.START);
			startService(intent);
		}else{
			soundIB.setImageResource(R.drawable.btn_sound_off_);
		}
	}
	@Override
	protected void onPause() {
		if (SwitchUtil.music_switch) {
			Intent intent = new Intent(mContext, MusicService.class);
			intent.putExtra("operate", MusicService.PAUSE);
			startService(intent);
		}
		super.onPause();
	}
	/**
	 * Decodes the template layers, sizes both the fill view and the pen canvas to the scaled
	 * template, and fills the colour and pen dishes. It throws if any asset is missing.
	 */
	void loadData(String fileName) throws IOException{
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is=mContext.getResources().getAssets().open(String.format("Templates/%st.png", fileName));
		mOriginalBitmap = BitmapFactory.decodeStream(is, null, opt);
		// The scaled copy is only for the first display. Fills are drawn on the full-size
		// mOriginalBitmap, and its width and height set the bounds of the flood fill.
		Bitmap mBitmap = Bitmap.createBitmap(mOriginalBitmap, 0, 0,mOriginalBitmap.getWidth(),mOriginalBitmap.getHeight(),mMatrix,true);
		mBitmapWidth = mOriginalBitmap.getWidth();
		mBitmapHeight = mOriginalBitmap.getHeight();
		Log.d("Test", "w & h : "+mBitmapWidth+" &&"+mBitmapHeight);
		// Bitmaps from BitmapFactory with these options are immutable, and setPixel needs a
		// mutable copy.
		mOriginalBitmap = mOriginalBitmap.copy(mOriginalBitmap.getConfig(), true);
		is.close();
		tFrameIV.setImageBitmap(mBitmap);
		tFrameIV.setLayoutParams(new LinearLayout.LayoutParams(mBitmap.getWidth(), mBitmap.getHeight()));
		
		// The "m" layer is the outline overlay. It is shown unscaled and drawn last by combine,
		// after scoring.
		InputStream ism = mContext.getResources().getAssets().open(String.format("Templates/%sm.png", fileName));
		mPngBitmap = BitmapFactory.decodeStream(ism, null, opt);
		ism.close();
		mFrameIV.setImageBitmap(mPngBitmap);
		
		// The "c" layer is the coloured reference picture. It is scaled for display and shown only
		// while the origin button is held.
		InputStream isc = mContext.getResources().getAssets().open(String.format("Templates/%sc.png", fileName));
		Bitmap cPngBitmap = BitmapFactory.decodeStream(isc, null, opt);
		cPngBitmap = Bitmap.createBitmap(cPngBitmap, 0, 0,cPngBitmap.getWidth(),cPngBitmap.getHeight(),mMatrix,true);
		isc.close();
		cFrameIV.setImageBitmap(cPngBitmap);
		cFrameIV.setVisibility(View.GONE);
		
		// The "f" layer is never shown. isAssociated reads it at half resolution to find which
		// region a tap falls in.
		InputStream isf = mContext.getResources().getAssets().open(String.format("Templates/%sf.png", fileName));
		fPngBitmap = BitmapFactory.decodeStream(isf, null, opt);
		isf.close();
		
		loadColorView();
		loadPenView();
		// The pen layer is kept at screen size. combine scales it up by 1/scaleSize to lay it over
		// the full-size fill layer.
		paintBitmap=Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_4444);
		paintframe.setBitmap(paintBitmap);
		paintframe.setLayoutParams(new LinearLayout.LayoutParams(mBitmap.getWidth(), mBitmap.getHeight(),1));
		// Asks the activity for the pen colour each time, so the "all" pen (-1) gives a new random
		// colour per request.
		paintframe.setColorFactory(new PaintView.ColorFactory() {
			@Override
			public int getColorArgb() {
				return TDrawingActivity.this.getColorById(newPenColorID);
			}
		});
	}
	/**
	 * Fills the colour dish in order: the "all" entry (shown as selected by its bottom margin),
	 * the template colours, then the fixed colours 01 to 12.
	 */
	void loadColorView() throws IOException{
		ImageView iv=createColorV("all");
		LinearLayout.LayoutParams blp=new LinearLayout.LayoutParams(80,80, 1.0f);
		blp.setMargins(0, 0, 0, 20);
		iv.setLayoutParams(blp);
		colorDishLL.addView(iv);
		colorVs.add(iv);
		// Template colours are a comma list. The first "null" token ends it, and any ids after
		// that token are ignored.
		String[] colorIds=mTemplate.colors.split(",");
		for (String colorId : colorIds) {
			if(colorId.equals("null"))
				break;
			iv=createColorV(colorId);
			colorDishLL.addView(iv);
			colorVs.add(iv);
		}
		// Pads to two digits to match the asset names, for example 7 becomes "color07.png".
		for (int i = 1; i <= 12; i++) {
			String fileName;
			if(i<10){
				fileName="0"+i;
			}else{
				fileName=i+"";
			}
			iv=createColorV(fileName);
			colorDishLL.addView(iv);
			colorVs.add(iv);
		}
	}
	/**
	 * Builds the pen dish in the same order as the colour dish and also fills tColors with the
	 * numeric ids. Calling it again would add duplicates to tColors.
	 */
	void loadPenView() throws IOException{
		ImageView iv=createPenV("all");
		LinearLayout.LayoutParams blp=new LinearLayout.LayoutParams(60,160, 1.0f);
		blp.setMargins(0, 0, 0, 20);
		iv.setLayoutParams(blp);
		penDishLL.addView(iv);
		penVs.add(iv);
		if(tColors==null)
			tColors=new ArrayList<Integer>();
		String[] colorIds=mTemplate.colors.split(",");
		for (String colorId : colorIds) {
			if(colorId.equals("null"))
				break;
			iv=createPenV(colorId);
			// The id is parsed here, so an entry that is not a number stops the load with
			// NumberFormatException.
			tColors.add(Integer.parseInt(colorId));
			penDishLL.addView(iv);
			penVs.add(iv);
		}
		for (int i = 1; i <= 12; i++) {
			String fileName;
			if(i<10){
				fileName="0"+i;
			}else{
				fileName=i+"";
			}
			iv=createPenV(fileName);
			tColors.add(i);
			penDishLL.addView(iv);
			penVs.add(iv);
		}
	}
	/**
	 * Makes one 80x80 colour swatch from Color/color<id>.png. A click selects that fill colour and
	 * shows the selection by giving the clicked swatch a bottom margin of 20 while every other
	 * swatch gets 0.
	 */
	ImageView createColorV(final String colorId) throws IOException {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is=mContext.getResources().getAssets().open(String.format("Color/color%s.png",colorId));
		Bitmap bitmap= BitmapFactory.decodeStream(is, null, opt);
		ImageView iv=new ImageView(mContext);
		iv.setLayoutParams(new LayoutParams(80, 80));
		iv.setImageBitmap(bitmap);
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				soundPool.play(changePaintId, 1, 1, 0, 0, 1);
				if ("all".equals(colorId))
					newColourColorID = -1;
				else
					newColourColorID = Integer.parseInt(colorId);
				// One LayoutParams object is shared by all unselected swatches, which is fine
				// because none of them changes it afterward.
				LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(80,80, 1.0f);
				lp.setMargins(0, 0, 0, 0);
				for (ImageView ivc : colorVs) {
					ivc.setLayoutParams(lp);
				}
				LinearLayout.LayoutParams blp=new LinearLayout.LayoutParams(80,80, 1.0f);
				blp.setMargins(0, 0, 0, 20);
				v.setLayoutParams(blp);
			}
		});
		is.close();
		return iv;
	}
	/**
	 * Makes one 60x160 pen from Pen/pen<id>.png. A click sets the pen colour on the PaintView
	 * ("all" calls initPen with no colour), highlights this pen and clears the eraser highlight.
	 */
	ImageView createPenV(final String colorId) throws IOException{
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		String filename=String.format("Pen/pen%s.png",colorId);
		InputStream is=mContext.getResources().getAssets().open(filename);
		Bitmap bitmap= BitmapFactory.decodeStream(is, null, opt);
		ImageView iv=new ImageView(mContext);
		iv.setLayoutParams(new LayoutParams(60, 160));
		iv.setImageBitmap(bitmap);
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				soundPool.play(changePencilId, 1, 1, 0, 0, 1);
				if ("all".equals(colorId)) {
					newPenColorID = -1;
					paintframe.initPen();
				} else {
					newPenColorID = Integer.parseInt(colorId);
					paintframe.initPen(getColorById(newPenColorID));
				}
				LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(60,160);
				lp.setMargins(0, 0, 0, 0);
				for (ImageView ivc : penVs) {
					ivc.setLayoutParams(lp);
				}
				LinearLayout.LayoutParams blp=new LinearLayout.LayoutParams(60, 160, 1.0f);
				blp.setMargins(0, 0, 0, 20);
				v.setLayoutParams(blp);
				// Clears the eraser's bottom margin, so picking a pen visibly leaves eraser mode.
				blp=(LinearLayout.LayoutParams) eraserIB.getLayoutParams();
				blp.setMargins(0, 0, 0, 0);
				eraserIB.setLayoutParams(blp);
			}
		});
		is.close();
		return iv;
	}
	
	int getColorById(int colorId) {
		// -1 picks a random color of the template
		if (colorId == -1) {
			// Maps a random int to an index into tColors, then to the colour id stored at that
			// index. The result is looked up in the application's colour list.
			colorId = Math.abs(random.nextInt()) % tColors.size();
			colorId = tColors.get(colorId);
		}
		DrawColor color = mApplication.colorList.get(colorId);
		return color.argb;
	}
	/**
	 * Reverse lookup from ARGB to the first matching id in tColors. Transparent (0) and colours
	 * outside tColors both give -1, which statScore treats as "no template colour".
	 */
	int getColorIdByColor(int argb){
		if(argb!=0)
		for (int i : tColors) {
			if (argb == mApplication.colorList.get(i).argb) {
				return i;
			}
		}
		return -1;
	}
	/**
	 * Returns false for every view, so the event still reaches each view's own handling, such as
	 * the PaintView's drawing.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == tFrameIV) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				final float x=event.getX();
				final float y=event.getY();
				// The fill runs off the UI thread because the setPixel and getPixel loops over a
				// full-size bitmap can be slow. The x and y values are captured as finals for the
				// thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The fill holds the activity's lock, as combine and onDestroy do, so the
						// picture is not saved or recycled halfway through a fill.
						synchronized (TDrawingActivity.this) {
							// Checked inside the lock, so a second thread that waited on the lock
							// still drops its tap if the first one's UI update has not run yet.
							if(!isDrawing){
								isDrawing = true;
								// The fill sound plays only in fill mode. In pen mode the
								// PaintView also handles the touch.
								if (!paintframe.getPaintable())
									soundPool.play(paintId, 1, 1, 0, 0, 1);
								// Converts view pixels to reference pixels. For example, with
								// scaleSize 0.5 a tap at (300,200) becomes (600,400).
								int ox = (int) (x / scaleSize);
								int oy = (int) (y / scaleSize);
								int newvalue=getColorById(newColourColorID);
								int boundaryvalue = Color.BLACK;
								// Order matters. A transparent pixel only sets the background
								// colour. A region listed in the template fills all its listed
								// seeds. Otherwise the fill starts at the tapped pixel.
								if (!isBackground(ox, oy, newvalue, boundaryvalue)) {
									if(!isAssociated(ox, oy, newvalue, boundaryvalue))
										scanlineSeedfill(ox, oy, newvalue, boundaryvalue);
								}
								// The view now shows the full-size edited bitmap. isDrawing is
								// reset only here, after the lock is gone, so new taps wait for
								// the redraw.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
											saveIB.setVisibility(View.VISIBLE);
											tFrameIV.setImageBitmap(mOriginalBitmap);
											tFrameIV.invalidate();
											isDrawing=false;
									}
								});
							}
						}
					}
				}).start();
			}
		} else if (v == originIB) {
			// The reference picture is shown only between finger down and finger up on the origin
			// button.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				soundPool.play(showOriginId, 1, 1, 0, 0, 1);
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				cFrameIV.setVisibility(View.VISIBLE);
			if (event.getAction() == MotionEvent.ACTION_UP)
				cFrameIV.setVisibility(View.GONE);
		} else if (v == paintframe) {
			// A looping sound plays from finger down until finger up, and it is released on up, or
			// on cancel when the gesture is taken away.
			if(paintframe.getPaintable()){
				if(paintframe.getState()==PaintView.PEN_STATE){
					// A looping sound plays from finger down until finger up, and it is released
					// on up, or on cancel when the gesture is taken away.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						isDraw_Pencil = true;
						mMediaPlayer = MediaPlayer.create(mContext, R.raw.draw_pencil);
						try {
							mMediaPlayer.prepare();
						} catch (Exception e) {
							e.printStackTrace();
						}
						mMediaPlayer.setLooping(true);
						mMediaPlayer.start();
					}
					// isDraw_Pencil is cleared here. While it is set, onClickDish ignores taps and
					// onStop knows a player is live.
					if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						isDraw_Pencil = false;
						if (mMediaPlayer.isPlaying()) {
							mMediaPlayer.stop();
						}
						mMediaPlayer.release();
					}
					saveIB.setVisibility(View.VISIBLE);
				}else if (paintframe.getState()==PaintView.ERASER_STATE) {
					// The eraser loop works the same way but does not set isDraw_Pencil, so onStop
					// does not release it.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mMediaPlayer = MediaPlayer.create(mContext, R.raw.draw_erase);
						try {
							mMediaPlayer.prepare();
						} catch (Exception e) {
							e.printStackTrace();
						}
						mMediaPlayer.setLooping(true);
						mMediaPlayer.start();
					}
					if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						if (mMediaPlayer.isPlaying()) {
							mMediaPlayer.stop();
						}
						mMediaPlayer.release();
					}
					saveIB.setVisibility(View.VISIBLE);
				}
			
			}
		}
		return false;
	}
	/**
	 * Looks up the tapped region in the half-size "f" map. If the template lists seed points for
	 * that map colour, it fills each of them and returns true. Otherwise it returns false and the
	 * caller fills from the tap point.
	 */
	boolean isAssociated(int x, int y, int newvalue, int boundaryvalue) {
		// The f map is half the reference size, so reference (600,400) reads f pixel (300,200).
		int argb=fPngBitmap.getPixel(x/2,y/2);
		Coordinate coordinate=mTemplate.coordinates.get(argb);
		if(coordinate!=null){
			String coordinateStr=coordinate.normals;
			if(coordinate.darks!=null&&!coordinate.darks.equals("null"))
				coordinateStr+="|"+coordinate.darks;
			if(coordinate.lights!=null&&!coordinate.lights.equals("null"))
				coordinateStr+="|"+coordinate.lights;
			// Points are "x,y" pairs separated by "|". For example, normals "10,20" with darks
			// "30,40" gives the seeds (20,40) and (60,80) after the coordinates are doubled back
			// to reference scale.
			String[] coordinateArray=coordinateStr.split("\\|");
			for(String s:coordinateArray){
				String[] xy=s.split(",");
				scanlineSeedfill(Integer.parseInt(xy[0])*2, Integer.parseInt(xy[1])*2, newvalue, boundaryvalue);
			}
			return true;
		}
		return false;
		
	}
	/**
	 * A transparent tap pixel is treated as background. Its colour change is posted to the UI
	 * thread because this runs on the fill thread, and it returns true so that no fill happens.
	 */
	boolean isBackground(int x, int y, final int newvalue, int boundaryvalue) {
		if (mOriginalBitmap.getPixel(x, y) == 0) {
			runOnUiThread(new Runnable() {
				@Override
				public void run(){
					bgColor = newvalue;
					tFrameIV.setBackgroundColor(newvalue);
				}
			});
			return true;
		}
		return false;
	}
	// scanline flood fill from (x, y), stopping at boundary and transparent pixels
	void scanlineSeedfill(int x, int y, int newvalue, int boundaryvalue) {
		// Any exception, such as a recycled bitmap or a seed outside the bitmap, ends the fill
		// early and leaves the pixels already set.
		try {
			// push and getFirst/pop all work at the head, so the list acts as a LIFO stack.
			cPoints = new LinkedList<CPoint>();
			cPoints.add(new CPoint(x, y));
			while (!cPoints.isEmpty()) {
				// The seed pixel is coloured without a boundary check. The span walks below check
				// each neighbour against the black boundary, transparency and the bounds.
				CPoint p = cPoints.getFirst();
				int xl, xr, xid = 0, xnextspan = 0;
				int x0, y0, flag;
				cPoints.pop();
				mOriginalBitmap.setPixel(p.x, p.y, newvalue);
				x0 = p.x;
				y0 = p.y;
				// The conditions x0 > 0 and y0 > 0 leave column 0 and row 0 unfilled. Transparent
				// pixels stop the span just as black ones do.
				x0 = x0 + 1;
				while (x0 > 0 && y0 > 0 && x0 < mBitmapWidth
						&& y0 < mBitmapHeight
						&& mOriginalBitmap.getPixel(x0, y0) != boundaryvalue
						&& mOriginalBitmap.getPixel(x0, y0) != 0) {
					mOriginalBitmap.setPixel(x0, y0, newvalue);
					x0 = x0 + 1;
				}
				// Example: on a row with black at x=3 and x=9, a seed at x=5 fills 6..8 and then
				// 4, which gives xr=8 and xl=4.
				xr = x0 - 1;
				x0 = p.x;
				x0 = x0 - 1;
				while (x0 > 0 && y0 > 0 && x0 < mBitmapWidth
						&& y0 < mBitmapHeight
						&& mOriginalBitmap.getPixel(x0, y0) != boundaryvalue
						&& mOriginalBitmap.getPixel(x0, y0) != 0) {
					mOriginalBitmap.setPixel(x0, y0, newvalue);
					x0 = x0 - 1;
				}
				// The span is filled before the neighbour rows are scanned, so pixels with
				// newvalue in those rows are seen as done and are not seeded again. This is what
				// lets the loop end.
				xl = x0 + 1;
				int[] ks = { 1, -1 };
				// The rows above and below the span are scanned from xr down to xl. Each run of
				// pixels that is neither boundary, transparent nor already newvalue pushes one
				// seed, at the run's rightmost pixel (xid).
				for (int k : ks) {
					x0 = xr;
					int yk = y0 + k;
					while (x0 >= xl) {
						flag = 0;
						while (x0 > 0 && yk > 0 && x0 < mBitmapWidth
								&& yk < mBitmapHeight
								&& mOriginalBitmap.getPixel(x0, yk) != boundaryvalue
								&& mOriginalBitmap.getPixel(x0, yk) != 0
								&& mOriginalBitmap.getPixel(x0, yk) != newvalue
								&& x0 >= xl) {
							if (flag == 0) {
								flag = 1;
								xid = x0;
							}
							x0 = x0 - 1;
						}
						if (flag == 1) {
							cPoints.push(new CPoint(xid, yk));
						}
						// xnextspan remembers where the seed run stopped, so a gap with no
						// boundary can be detected next.
						xnextspan = x0;
						while (x0 > 0 && yk > 0 && x0 < mBitmapWidth
								&& yk < mBitmapHeight
								&& mOriginalBitmap.getPixel(x0, yk) == boundaryvalue
								&& x0 >= xl) {
							x0 = x0 - 1;
						}
						// If neither loop moved, x0 sits on a transparent pixel or one already
						// filled. Stepping one pixel avoids an endless loop.
						if (xnextspan == x0) {
							x0 = x0 - 1;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scores the combined picture. For each score region it finds the most common colours at its
	 * sample points, awards the first matching easy rule, and then adds time bonuses weighted by
	 * the template.
	 */
	@SuppressLint("UseSparseArrays") int statScore(){
		List<Score> scores=mTemplate.scores;
		int sumScore=0;
		// The label lets a match skip to the next score region, so each region adds at most one
		// rule's score.
		nextScore:for (Score score : scores) {
			// counts of the colors at the score points, ll keeps the most frequent ones
			HashMap<Integer, Integer> colorCountMap=new HashMap<Integer, Integer>();
			LinkedList<Integer[]> ll=new LinkedList<Integer[]>();
			// Samples mApplication.combineBmp, so combine must store it before calling this
			// method.
			for (TPoint tp : score.coords) {
				int colorArgb=mApplication.combineBmp.getPixel(tp.x, tp.y);
				if(colorCountMap.get(colorArgb)==null){
					colorCountMap.put(colorArgb, 1);
					// A colour seen for the first time is kept as a leader only while the top
					// count is still 1. Example: A, B, A gives [(1,A)], then [(1,A),(1,B)], then
					// [(2,A)].
					if(ll.size()!=0&&ll.get(0)[0]!=1)
						continue;
					ll.add(new Integer[]{1,colorArgb});
					continue;
				}
				int newCount=colorCountMap.get(colorArgb)+1;
				colorCountMap.put(colorArgb, newCount);
				// A colour that ties the top count joins the leaders, and a colour that passes it
				// replaces all of them.
				if(ll.get(0)[0]==newCount){
					ll.add(new Integer[]{newCount,colorArgb});
					continue;
				}
				if(ll.get(0)[0]<newCount){
					ll.clear();
					ll.add(new Integer[]{newCount,colorArgb});
				}
			}
			// With tied leaders, a rule matches if any leader's id equals one of its colour ids.
			// Rule id 0 matches any leader that is a template colour.
			if(ll.size()>1){
				for (Color2Score c2s : score.easy) {
					for (Integer c2sh : c2s.colorIds) {
						for (Integer[] countAndArgb : ll) {
							if(c2sh==getColorIdByColor(countAndArgb[1])){
								sumScore+=c2s.score;
								continue nextScore;
							}
							if(c2sh==0&&getColorIdByColor(countAndArgb[1])!=-1){
								sumScore+=c2s.score;
								continue nextScore;
							}
						}
					}
				}
			}else{
				// With one leader, the same matching is done against its single id. A leader with
				// id -1 can match only a rule that lists -1.
				int colorid=getColorIdByColor(ll.get(0)[1]);
				for (Color2Score c2s : score.easy) {
					for (Integer c2sh : c2s.colorIds) {
						if(colorid==c2sh){
							sumScore+=c2s.score;
							continue nextScore;
						}
						if(c2sh==0&&colorid!=-1){
							sumScore+=c2s.score;
							continue nextScore;
						}
					}
				}
			}
		}
		// App-time bonus: under 60 s gives 10, 60 to 299 s gives 20, 300 to 599 s gives 50, and
		// longer gives 20. It is multiplied by app_time. Example: a sum of 80 over a minimum of 50
		// at 400 s adds 50*app_time.
		if(sumScore>mTemplate.min_app_score){
			long apptimeSeconds=(System.currentTimeMillis()-mApplication.appStartTime)/1000;
			int apptimeScore;
			if(apptimeSeconds<60){
				apptimeScore=10;
			}else if(apptimeSeconds>=60&&apptimeSeconds<300){
				apptimeScore=20;
			}else if(apptimeSeconds<600&&apptimeSeconds>=300){
				apptimeScore=50;
			}else{
				apptimeScore=20;
			}
			sumScore=(int) (sumScore+apptimeScore*mTemplate.app_time);
		}
		// Checked after the app bonus is added, so that bonus can lift the sum past
		// min_draw_score. Drawing time under 600 s gives 5, under 1200 s gives 10, and longer
		// gives 20, weighted by draw_time.
		if(sumScore>mTemplate.min_draw_score){
			long drawtimeSeconds=(System.currentTimeMillis()-mApplication.drawingStartTime)/1000;
			int drawtimeScore;
			if(drawtimeSeconds<600){
				drawtimeScore=5;
			}else if(drawtimeSeconds>=600&&drawtimeSeconds<1200){
				drawtimeScore=10;
			}else{
				drawtimeScore=20;
			}
			sumScore=(int) (sumScore+drawtimeScore*mTemplate.draw_time);
		}
		return sumScore;
	}
	/**
	 * Runs on the UI thread when the save delay ends. The lock makes it wait for any fill in
	 * progress, so the picture is captured with no half-finished region.
	 */
	synchronized void combine(){
		if(!combining){
			combining=true;
			// Layers are stacked at reference size: background colour, a random background asset,
			// the fill layer, then the pen layer.
			Bitmap combineBmp=Bitmap.createBitmap((int)r_width, (int)r_height, Bitmap.Config.ARGB_4444);
			Canvas canvas=new Canvas(combineBmp);
			canvas.drawColor(bgColor);
			String[] bgs=mTemplate.bgs.split(",");
			// The background is picked at random from the template's comma-separated bgs list.
			String bg=bgs[Math.abs(random.nextInt())%bgs.length];
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			InputStream is=null;
			try {
				is=mContext.getResources().getAssets().open(String.format("Templates/%s.png", bg));
			} catch (IOException e) {
				e.printStackTrace();
			}
			Bitmap bgBitmap=BitmapFactory.decodeStream(is, null, opt);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			canvas.drawBitmap(bgBitmap, 0, 0, null);
			Matrix m=new Matrix();
			// The inverse of the display scale. For example, with scaleSize 0.5 the pen bitmap is
			// doubled to reference size, so strokes line up with the fill layer.
			m.setScale(1/scaleSize, 1/scaleSize);
			Bitmap paintBitmap=Bitmap.createBitmap(paintframe.getBitmap(), 0, 0, paintframe.getBitmap().getWidth(), paintframe.getBitmap().getHeight(), m, true);
			canvas.drawBitmap(mOriginalBitmap, 0, 0, null);
			canvas.drawBitmap(paintBitmap, 0, 0, null);
			// Stored before scoring because statScore reads its pixels. The score is taken before
			// the outline overlay is drawn, so the black lines do not count as colours.
			mApplication.combineBmp=combineBmp;
			Intent intent=getIntent();
			intent.setClass(this, TStickerActivity.class);
			// The intent that opened this screen is reused, so its extras, including "position",
			// carry over to the sticker screen.
			intent.putExtra("score_sum", statScore());
			// The overlay is added after scoring. The stored bitmap is the same object, so the
			// application's copy now includes it.
			canvas.drawBitmap(mPngBitmap, 0, 0, null);
			mApplication.combineBmp=combineBmp;
			toSticker=true;
			startActivity(intent);
			finish();
		}
	}
	public void onClickBack(View view){
		soundPool.play(buttonId, 1, 1, 0, 0, 1);
		finish();
	}
	/**
	 * Disables the button at once so a double tap cannot queue two saves. The 300 ms delay lets
	 * the click sound start before the heavy combine.
	 */
	public void onClickSave(View view){
		view.setEnabled(false);
		soundPool.play(buttonId, 1, 1, 0, 0, 1);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				combine();
			}
		}, 300);
	}
	/**
	 * Puts the PaintView in eraser mode with width eraser_width, and moves the highlight from
	 * every pen to the eraser.
	 */
	public void onClickEraser(View view){
		soundPool.play(changePencilId, 1, 1, 0, 0, 1);
		paintframe.initEraser(eraser_width);
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(60,160);
		lp.setMargins(0, 0, 0, 0);
		for (ImageView ivc : penVs) {
			ivc.setLayoutParams(lp);
		}
		LinearLayout.LayoutParams blp=(LinearLayout.LayoutParams) eraserIB.getLayoutParams();
		blp.setMargins(0, 0, 0, 20);
		eraserIB.setLayoutParams(blp);
	}
	/**
	 * Switches between the pen dish (PaintView takes touches) and the colour dish (tap-to-fill).
	 * It is ignored while a pencil stroke's sound is playing.
	 */
	public void onClickDish(View view){
		if(!isDraw_Pencil){
			soundPool.play(clickDishId, 1, 1, 0, 0, 1);
			if(!isPen){
				isPen=true;
				((ImageButton)view).setImageResource(R.drawable.tocolour);
				colorDishSV.setVisibility(View.GONE);
				penDishSV.setVisibility(View.VISIBLE);
				eraserIB.setVisibility(View.VISIBLE);
				paintframe.setPaintable(true);
			}else{
				isPen=false;
				((ImageButton)view).setImageResource(R.drawable.topen);
				colorDishSV.setVisibility(View.VISIBLE);
				penDishSV.setVisibility(View.GONE);
				eraserIB.setVisibility(View.GONE);
				paintframe.setPaintable(false);
			}
		}
	}
	/**
	 * Flips the global music switch and tells the service to pause or start. onResume and onPause
	 * follow the switch as well.
	 */
	public void onClickSound(View v){
		soundPool.play(buttonId, 1, 1, 0, 0, 1);
		if(SwitchUtil.music_switch){
			soundIB.setImageResource(R.drawable.btn_sound_off_);
			Intent intent=new Intent(mContext,MusicService.class);
			intent.putExtra("operate", MusicService.PAUSE);
			startService(intent);
			SwitchUtil.music_switch=false;
		}else{
			soundIB.setImageResource(R.drawable.btn_sound_on_);
			Intent intent=new Intent(mContext,MusicService.class);
			intent.putExtra("operate", MusicService.START);
			startService(intent);
			SwitchUtil.music_switch=true;
		}
	}
	/**
	 * Releases the pencil loop only if a stroke was in progress. An eraser loop is not handled
	 * here.
	 */
	@Override
	protected void onStop() {
		if(isDraw_Pencil){
			isDraw_Pencil=false;
			if(mMediaPlayer!=null&&mMediaPlayer.isPlaying()){
				mMediaPlayer.stop();
				mMediaPlayer.release();
			}
		}
		super.onStop();
	}
	/**
	 * Recycling waits on the activity lock, so a fill thread that is still running finishes before
	 * its bitmap is freed.
	 */
	@Override
	protected void onDestroy() {
		if(cPoints!=null)
			cPoints.clear();
		synchronized (this) {
			mOriginalBitmap.recycle();
			mOriginalBitmap=null;
		}
		soundPool.release();
		paintframe.release();
		super.onDestroy();
	}
	
	/**
	 * One pixel coordinate in the flood fill's stack, in reference pixels.
	 */
	public class CPoint {
		int x;
		int y;

		public CPoint(int xp, int yp) {
			x = xp;
			y = yp;
		}
	}
}
