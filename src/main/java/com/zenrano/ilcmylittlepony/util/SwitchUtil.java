/*
 * Holds process-wide boolean switches as public static fields that any code reads and writes
 * directly, with no locking. Each starts at its shown value.
 */
package com.zenrano.ilcmylittlepony.util;

public class SwitchUtil 
{
	/* 卡车动画开关 */
	public static boolean truckAnim_switch = false;
	/* 音乐播放开关 */
	public static boolean music_switch = true;	
	/* 是否是存图  */
	public static boolean isSave = false;
	/*防止快速滑动重复加载数据*/
	public static boolean isFresh = false;
	/*防止第一次画图没有走ACTION_MOVE时，不保存画图信息*/
	public static boolean isPaint = false;
	/*标记当前是还在画图中，还是已经画完在填色*/
	public static boolean isDrawing = true;
	//	view按钮是否可点击
	public static boolean isClickable = true;
	/*标记DrawingColorsBg全部完毕后才执行多线程播放*/
	public static boolean isLoadDone = false;
}
