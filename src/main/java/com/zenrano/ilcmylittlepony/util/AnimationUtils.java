/*
 * Builds one-off view animations (jump, shake, fades, pulsing scale, spin) and draws a progress
 * ring into a new bitmap. Each animation method sets up the animation, gives it the caller's
 * listener, attaches it to the view and starts it. Only the spin sets fill-after, so the others
 * leave the view as it was. The ring method returns a fresh bitmap that the caller owns.
 */
package com.zenrano.ilcmylittlepony.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import java.io.IOException;
import java.io.InputStream;

public class AnimationUtils 
{
	/**
	 * 手指轻点回弹上下效果的动画(ImageView)
	 * @param view 要进行动画操作的View对象
	 */
	public static void animationJump(View view,Animation.AnimationListener mAnimationListener){
		// 从 (0,0) 移到 (0,-100)
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -100);
		// Repeat 1 with REVERSE plays up and then back down, 400 ms in all.
		anim.setDuration(200);// 动画 执行的时间 ms
		anim.setRepeatCount(1); // 动画重复次数
		anim.setRepeatMode(Animation.REVERSE); // 动画重复的模式
		//动画结束监听
		anim.setAnimationListener(mAnimationListener);
		view.setAnimation(anim);
		anim.start();
	}
	/**
	 * 手指轻点摇头，不同意不左右晃动动画(ImageView)
	 * @param view 要进行动画操作的View对象
	 */
	public static void animationSway(View view,Animation.AnimationListener mAnimationListener)
	{
		// 从 (-10,0) 移到 (10,0)
		TranslateAnimation anim = new TranslateAnimation(-10, 10, 0, 0);
		// Three REVERSE repeats of 10 ms give four passes, about 40 ms of shaking.
		anim.setDuration(10);// 动画 执行的时间 ms
		anim.setRepeatCount(3); // 动画重复次数
		anim.setRepeatMode(Animation.REVERSE); // 动画重复的模式
		view.setAnimation(anim);

		AnimationSet set = new AnimationSet(true);
		set.addAnimation(anim);

		// The listener sits on the set, not on the inner translation.
		set.setAnimationListener(mAnimationListener);
		
		// startAnimation swaps in the set and redraws the view.
		view.startAnimation(set);
		set.start();
	}
	/**
	 * 图片淡出效果的动画(ImageView)
	 * @param view view 要进行动画操作的View对象
	 */
	public static void vanish(View view, Animation.AnimationListener mAnimationListener)
	{
		// 从1变到0，最后消失
		AlphaAnimation mAlphaAnimation = new AlphaAnimation(1,0);
		// Without fill-after, the view is drawn fully opaque again when the fade ends.
		mAlphaAnimation.setDuration(500);// 动画 执行的时间 ms
		//动画结束监听
		mAlphaAnimation.setAnimationListener(mAnimationListener);
		view.setAnimation(mAlphaAnimation);
		mAlphaAnimation.start();
	}
	/**
	 * 图片淡出效果的动画，时间长(ImageView)
	 * @param view view 要进行动画操作的View对象
	 */
	public static void vanishLong(View view, Animation.AnimationListener mAnimationListener)
	{
		// 从1变到0，最后消失
		AlphaAnimation mAlphaAnimation = new AlphaAnimation(1,0);
		mAlphaAnimation.setDuration(2000);// 动画 执行的时间 ms
		//动画结束监听
		mAlphaAnimation.setAnimationListener(mAnimationListener);
		view.setAnimation(mAlphaAnimation);
		mAlphaAnimation.start();
	}
	/**
	 * 图片放大效果的动画(ImageView)
	 * @param view view 要进行动画操作的View对象
	 */
	public static void largen(View view, Animation.AnimationListener mAnimationListener)
	{
		// The pivot is at half the view's own size, so it grows to 1.2 times about its centre.
		ScaleAnimation mScaleAnimation = new ScaleAnimation(1,1.2f,1,1.2f,
				Animation.RELATIVE_TO_SELF,0.5f,  Animation.RELATIVE_TO_SELF,0.5f);
		mScaleAnimation.setDuration(1000);// 动画 执行的时间 ms
		// Integer.MAX_VALUE one-second passes last about 68 years, so in practice the pulse never
		// ends on its own.
		mScaleAnimation.setRepeatCount(Integer.MAX_VALUE);// 动画重复次数
		mScaleAnimation.setRepeatMode(Animation.REVERSE);// 动画重复的模式
		//动画结束监听
		mScaleAnimation.setAnimationListener(mAnimationListener);
		view.setAnimation(mScaleAnimation);
		mScaleAnimation.start();
	}
	/**
	 * 图片旋转效果的动画(ImageView)
	 * @param view view 要进行动画操作的View对象
	 */
	public static void cycleRotation(View view, Animation.AnimationListener mAnimationListener, boolean rotateDirection)
	{
		RotateAnimation mRotateAnimation = null;
		//按指定方向进行顺时针旋转或逆时针旋转
		if(rotateDirection)
		{
			//顺时针旋转
			mRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		}
		else
		{
			//逆时针旋转
			mRotateAnimation = new RotateAnimation(0, -360, Animation.RELATIVE_TO_SELF, 
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		}
		
		mRotateAnimation.setDuration(50000);// 动画 执行的时间 ms
		//动画停留在最后状态
		mRotateAnimation.setFillAfter(true);
		//无延迟开始
		mRotateAnimation.setStartOffset(0);
		// Linear keeps the speed constant across repeats, at one turn per 50 s.
		mRotateAnimation.setInterpolator(new LinearInterpolator());
		//重复无数次
		mRotateAnimation.setRepeatCount(Animation.INFINITE); // 动画重复次数
		//动画结束监听
		mRotateAnimation.setAnimationListener(mAnimationListener);
		view.setAnimation(mRotateAnimation);
		mRotateAnimation.start();
	}
	/**
	 * Draws an arc under the ring image on a same-sized ARGB_8888 canvas, recycles the decoded
	 * source and returns the new bitmap. Throws if the asset cannot be opened.
	 */
	public static Bitmap drawArcQuan(Context mContext, float sweepAngle) throws IOException
	{
		BitmapFactory.Options mBitmapFactoryOptions = new BitmapFactory.Options();
		// Decoded at 16 bits per pixel, since it is drawn once and then recycled.
		mBitmapFactoryOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
		mBitmapFactoryOptions.inPurgeable = true;
		mBitmapFactoryOptions.inInputShareable = true;
		InputStream mInputStream = mContext.getResources(). getAssets().open("Other/quan.png");
		Bitmap mBitmapQuan = BitmapFactory.decodeStream(mInputStream, null, mBitmapFactoryOptions); 
		mInputStream.close();
		
		int mWidthBackground = mBitmapQuan.getWidth();
		int mHeightBackground = mBitmapQuan.getHeight();
		Bitmap mBitmapTarget = Bitmap.createBitmap(mWidthBackground, mHeightBackground, Bitmap.Config.ARGB_8888);
		
		//进行画笔及RectF设置
		Canvas mCanvas = new Canvas(mBitmapTarget);
		Paint mPaint = new Paint(Paint.DITHER_FLAG);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(0xFFCC3399);
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(30);
		// Fixed pixel bounds: a 30 px stroke centred on this oval paints from 10 to 465 px.
		RectF rect = new RectF(25,25,450,450);
		
		// -90 degrees is twelve o'clock and sweeps run clockwise, so 90 paints the top-right
		// quarter.
		mCanvas.drawArc(rect, -90, sweepAngle, false, mPaint);
		// Drawn last, so the ring image covers the arc wherever it is opaque.
		mCanvas.drawBitmap(mBitmapQuan, 0, 0, null);
		mBitmapQuan.recycle();
		
		return mBitmapTarget;
	}
	/**
	 * 图片闪烁放大效果的动画(ImageView)
	 * @param view view 要进行动画操作的View对象
	 */
	public static void flickerLargen(View view, Animation.AnimationListener mAnimationListener)
	{
		ScaleAnimation mScaleAnimation = new ScaleAnimation(1,1.2f,1,1.2f,
				Animation.RELATIVE_TO_SELF,0.5f,  Animation.RELATIVE_TO_SELF,0.5f);
		mScaleAnimation.setDuration(1000);// 动画 执行的时间 ms
		// Three 1000 ms passes run grow, shrink, grow, and then the view snaps back to normal
		// size.
		mScaleAnimation.setRepeatCount(2);// 动画重复次数
		mScaleAnimation.setRepeatMode(Animation.REVERSE);// 动画重复的模式
		//动画结束监听
		mScaleAnimation.setAnimationListener(mAnimationListener);
		view.setAnimation(mScaleAnimation);
		mScaleAnimation.start();
	}
}
