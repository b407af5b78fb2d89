package com.zenrano.addisney.utils;

import android.content.Context;
import android.util.Log;

import com.zenrano.addisney.domain.ClientInfo;

/**
 * Stand-in for the ad SDK's event reporter: nothing is sent anywhere, the event is only logged
 * under the tag "addisney".
 */
public class SdkUtils {

	public static void eventAction(Context context, ClientInfo info) {
		Log.i("addisney", "event " + info.getType());
	}
}
