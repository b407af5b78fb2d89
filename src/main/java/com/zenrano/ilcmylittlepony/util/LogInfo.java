/*
 * Writes info-level log lines tagged "Drawing" while the static debug flag is true.
 */
package com.zenrano.ilcmylittlepony.util;

import android.util.Log;

public class LogInfo {
	private static boolean isDebug = true;
	private static String TAG = "Drawing";
	
	public static void log(String msg)
	{
		if(isDebug)
		{
			Log.i(TAG, msg);
		}
	}
}
