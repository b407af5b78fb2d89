/*
 * Holds the process-wide paint view size, which is zero until assigned, and a drawing scale
 * factor.
 */
package com.zenrano.ilcmylittlepony.util;

public class ScreenParams 
{
	public static int paintViewWidth = 0;
	public static int paintViewHeight = 0;
	/**
	 * 高清屏幕绘制的倍数系数(默认为不做处理)
	 */
	public static float scaleSize = 1.0f;
}
