package com.zenrano.addisney;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the ad SDK's base activity (the SDK is not served by any registry). It keeps the app
 * id and key that the app sets and shows no ads; startData only logs that ad data would be loaded.
 */
public class BaseAppActivity extends Activity {

	private String appID, appKey;

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void startData() {
		Log.i("addisney", "startData " + appID + "/" + appKey);
	}
}
