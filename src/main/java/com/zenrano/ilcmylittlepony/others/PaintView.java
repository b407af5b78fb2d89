/*
 * Provides a touch drawing surface that paints pen strokes onto a bitmap or clears its pixels with
 * an eraser, with undo and redo. The caller hands over the bitmap through setBitmap, which also
 * keeps a second copy as the undo base. onTouchEvent builds each stroke as a smoothed Path,
 * commits it into the bitmap when the finger lifts, and records it in a stroke list capped at ten.
 * undo rebuilds the bitmap from the base copy and replays the remaining strokes, while redo draws
 * one stroke back from the redo list. setBitmap, setColorFactory and, for pen strokes while not
 * saved, setHandler must be called before touches arrive with paintable on.
 */
package com.zenrano.ilcmylittlepony.others;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.zenrano.ilcmylittlepony.util.HackBitmapFactory;
import com.zenrano.ilcmylittlepony.util.LogInfo;
import com.zenrano.ilcmylittlepony.util.SwitchUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PaintView extends View {
	
    public static final int ERASER_STATE = 0;
	public static final int PEN_STATE = 1;
	private int mState;
	
	/**
	 * Supplies the colour read at the start of every pen stroke; ACTION_DOWN calls it without a
	 * null check, so it must be set before the first pen touch.
	 */
	public interface ColorFactory{
		int getColorArgb();
	}
	
	private InputStream is;
	private Context context;
	
	private int width;//画布宽
	private int height;//画布高
	
    private Canvas mCanvas;
    private Paint paint;
    /**
     * Used only to draw the bitmap in onDraw; stroke styling lives in paint.
     */
    private Paint mPaint;
    private ColorFactory colorFactory;
    /**
     * Static, so every PaintView shares these lists, and each constructor replaces both with empty
     * ones.
     */
    private static List<DrawPath> pathList,redoList;
    private DrawPath mDrawPath;
    private int color = Color.BLUE;
    private float size;

    private Path m_penPath=new Path();
    private float m_curX=0;
    private float m_curY=0;

    private boolean isEraser = false;
    private boolean isRandom = true;
    
    /**
     * Minimum movement in pixels on either axis before ACTION_MOVE extends the path.
     */
    private static final float TOUCH_TOLERANCE = 4;
    /**
     * 是否可绘图
     */
    private boolean paintable = false;
    /**
     * 已保存后的背景色
     */
    private int bkColor = Color.YELLOW;
    
	private float mX, mY;
	private float mMaxX,mMaxY,
				   mMinX,mMinY,
				   mLastX,mLastY;
	
    public PaintView(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    public PaintView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initialize();
    }

    /**
     * 设置画笔的纹理
     */
    public void setRandomPen(boolean isRandomPen) {
    	isRandom = isRandomPen;
    }
    
    /**
     * 设置是否可绘制
     */
    public void setPaintable(boolean paintable) {
    	this.paintable = paintable;
    }
    
    /**
     * 获取是否可绘制
     * @return paintable 是否可绘制
     */
    public boolean getPaintable() {
    	return paintable;
    }
    
    /**
     * 设置保存后的背景色
     * @param mcolor 背景色
     */
    public void setBk(int mcolor) {
    	bkColor = mcolor;
    }
    
    public void setHandler(Handler mHandler) {
    	handler = mHandler;
    }
    
    /**
     * Passes both bitmaps to HackBitmapFactory.free, then asks for a garbage collection.
     */
    public void release() {
    	if (mBitmap != null)
    		HackBitmapFactory.free(mBitmap);
    	if (mCopyBitmap != null)
    		HackBitmapFactory.free(mCopyBitmap);
    	System.gc();
    }
    
    /**
	 * 返回绘制的图片
	 */
	public Bitmap getBitmap() {
		LogInfo.log("mBitmap 333== " + mBitmap);
		return mBitmap;
	}
	
	/**
	 * 设置当前绘制图片
	 * @param bmp
	 */
	public void setBitmap(Bitmap bmp) {
		// The copy taken here becomes the undo base, so whatever the bitmap holds at this moment
		// cannot be undone.
		if (mBitmap != null)
			HackBitmapFactory.free(mBitmap);
		mBitmap = bmp;
		mCanvas = new Canvas(mBitmap);
		if (mCopyBitmap != null)
			HackBitmapFactory.free(mCopyBitmap);
		mCopyBitmap = HackBitmapFactory.copy(bmp, bmp.getConfig());
	}
    
	/**
	 * CLEAR mode makes the stroke turn covered pixels transparent; a new Paint is built rather
	 * than changing the old one, so strokes already recorded keep their own paint.
	 */
	public void initEraser(int size) {
		mState = ERASER_STATE;
		paint = new Paint(Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(size);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        isEraser = true;
	}
	
	public void initPen() {
		mState = PEN_STATE;
		paint = new Paint(Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        // Pen width is always 14, whatever the eraser size was.
        paint.setStrokeWidth(14);
        paint.setColor(color);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        isEraser = false;
	}
	
	public void initPen(int color) {
		mState = PEN_STATE;
		paint = new Paint(Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(14);
        paint.setColor(color);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        isEraser = false;
	}
	
    protected void initialize() {
    	pathList = new ArrayList<DrawPath>();
    	redoList = new ArrayList<DrawPath>();
        mPaint = new Paint(Paint.DITHER_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);  
        mPaint.setColor(color);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setDither(true);
        
        // Leaves paint set before the first touch or draw.
        initPen();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null)
            canvas.drawBitmap(mBitmap, 0, 0, mPaint);
		// In pen mode the unfinished stroke appears only on screen and reaches the bitmap on
		// ACTION_UP.
		if (!isEraser && m_penPath != null) {
				canvas.drawPath(m_penPath, paint);
		}
        // An eraser stroke is drawn into the bitmap on every redraw, so cleared pixels show while
        // the finger is still moving.
        if (isEraser) {
        	mCanvas.drawPath(m_penPath, paint);
        }
    }
    
    private boolean isActionDown;
    private Handler handler;
    
    public int getState() {
    	return mState;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	
        if (paintable) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	isActionDown = true;
            	// Each pen stroke rereads the colour and gets a fresh Paint.
            	if (!isEraser)
            		initPen(colorFactory.getColorArgb());
            	// The record holds references: the path keeps growing until ACTION_UP, and
            	// m_penPath is then swapped for a new Path so this record keeps the finished one.
            	mDrawPath = new DrawPath();
                mDrawPath.paint = paint;
                mDrawPath.path = m_penPath;
                
                m_curX = event.getX();
                m_curY = event.getY();
                //框选
                m_penPath.moveTo(event.getX(),event.getY());
                m_penPath.moveTo(event.getX()+1, event.getY()+1);
                // The bounds start at the touch point.
                mMinX=event.getX();
                mMaxX=event.getX();
                mMinY=event.getY();
                mMaxY=event.getY();
                
                mLastX = m_curX = event.getX();
    	        mLastY = m_curY = event.getY();
                
                this.invalidate();
                break;
            case MotionEvent.ACTION_MOVE: {         	
            	
            	float dx = Math.abs(event.getX() - m_curX);
            	float dy = Math.abs(event.getY() - m_curY);  
            	
            		// Example: with the last point at (10,10), a move to (20,14) gives dx 10, so
            		// the path curves towards (10,10) and ends at the midpoint (15,12), and
            		// (20,14) becomes the last point.
            		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            			 mLastX = (event.getX()+m_curX)/2;
            	         mLastY = (event.getY()+m_curY)/2;
            	         
            	         m_penPath.quadTo(m_curX,m_curY, mLastX,mLastY);
            	         
            	         m_curX = event.getX();
            	         m_curY = event.getY();
            		}
	                this.invalidate();
            	}
                break;
            case MotionEvent.ACTION_UP:
            	isActionDown = false;
            	
            	
            	//最后绘制一个点，再把条路径加入到画布，不然画布中不显示绘制的路径
    	        m_penPath.lineTo(event.getX(), event.getY());
    	        mCanvas.drawPath(m_penPath, paint);
    	        
    	        pathList.add(mDrawPath);
    	        // A new stroke ends what could be redone.
    	        redoList.clear();
    	        
    	        // Only the last 10 strokes are kept. The 11th stroke removes the oldest one and
    	        // draws it into the base copy, so undo keeps it.
    	        if (pathList.size() > 10) {
    	        	DrawPath oldest = pathList.remove(0);
    	        	// Example: on the eleventh stroke, stroke 1 goes into the base and strokes 2
    	        	// to 11 stay undoable.
    	        	new Canvas(mCopyBitmap).drawPath(oldest.path, oldest.paint);
    	        }
    	        
    	        //初始化，为下次绘制准备一个空路径
    	        m_penPath = new Path();
    	        
				// Message 11 goes out only after pen strokes and only while SwitchUtil.isSave is
				// false.
				if (!SwitchUtil.isSave && !isEraser) {
	               	Message msg = new Message();
                	msg.what = 11;
                	handler.sendMessage(msg);
				}
                this.invalidate();
                break;
            }
        }
        // When drawing is off, returning false leaves the touches to parent views.
        return paintable;
    }
    
    private Bitmap mBitmap;
    private Bitmap mCopyBitmap;

    /**
     * When measureNum is 1, the asset image is cropped to width by height and bound to mCanvas;
     * otherwise mCanvas is rebound to the current bitmap. Both paths need mCanvas to exist already
     * from setBitmap.
     */
    protected void createStrokeBitmap(int width, int height) {
    	Log.i("canvas",measureNum+"");
    	if (measureNum==1) {
			try {
				is = context.getResources().getAssets()
						.open("template1_00.png");
				Bitmap bmp = BitmapFactory.decodeStream(is);
				bmp = Bitmap.createBitmap(bmp, 0, 0, this.width, this.height);
				if (bmp != null) {
					mBitmap = bmp;
					mCanvas.setBitmap(mBitmap);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Log.i("canvas", "使用copy");
			mCanvas.setBitmap(mBitmap);
		}
    } 
    private int getMeasuredLength(int length, boolean isWidth) {
       // Only an exact spec gives a size: EXACTLY 500 returns 500, while AT_MOST 500 or
       // UNSPECIFIED returns 0.
       int specMode = MeasureSpec.getMode(length);
       int specSize = MeasureSpec.getSize(length);
       int size = 0;
       switch (specMode) {
           case MeasureSpec.EXACTLY:
               size = specSize;
               break;
           default:
               size = 0;
               break;
       }
       return size;
    }

	private boolean isMeasureAgain = false;
	private int measureNum=0;
	private int num = 0;
    @Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only logs; the bitmap is not resized.
		Log.i("canvas", "onSizeChange");
            super.onSizeChanged(w, h, oldw, oldh);
		Log.i("canvas", (mBitmap == null) + "");
    } 
    
    private boolean isNull;
    
    /**
     * Pairs a path with the paint it was drawn with, so replays reproduce its colour, width and
     * eraser mode.
     */
    private class DrawPath {
        public Path path;
        public Paint paint;
    }

	/**
	 * Undo cannot draw the last stroke away, so it rebuilds: the bitmap is reset from the base
	 * copy and every remaining stroke is drawn again. Even with no strokes, the bitmap is reset to
	 * the base.
	 */
	public void undo() {
		if (mBitmap != null) {
			HackBitmapFactory.free(mBitmap);
			mBitmap = null;
		}
		mBitmap = HackBitmapFactory.copy(mCopyBitmap, mCopyBitmap.getConfig());
		mCanvas.setBitmap(mBitmap);
		
		if (pathList != null && pathList.size() > 0) {
			DrawPath dp;
			redoList.add(pathList.get(pathList.size()-1));
			
			pathList.remove(pathList.size()-1);
			
			 // Replay runs oldest first so overlaps match the original order; with strokes 1 to 3,
			 // stroke 3 moves to redo and 1 then 2 are drawn.
			 for (int i = 0; i < pathList.size(); i++) {
		            dp = pathList.get(i);
		            mCanvas.drawPath(dp.path, dp.paint);
	    	        }
			invalidate();
		}
	}

	/**
	 * The bitmap already holds every stroke in pathList, so the newest redo entry is simply drawn
	 * on top.
	 */
	public void redo() {
		if (redoList != null && redoList.size()>0) {
			DrawPath dp = redoList.get(redoList.size()-1);
			mCanvas.drawPath(dp.path, dp.paint);
			pathList.add(dp);
			redoList.remove(redoList.size()-1);
		}
		invalidate();
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		Log.i("canvas", "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Stored for ACTION_DOWN, which asks it for each pen stroke's colour.
	 */
	public void setColorFactory(ColorFactory cf){
		this.colorFactory = cf;
	}
}
