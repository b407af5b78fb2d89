/*
 * Sets the app id and key for the parent class, then shows the cross-marketing screen each time an
 * activity restarts. crossMarketingFlag is set on every resume and cleared when a screen is
 * started for a result, so coming back from such a screen skips it.
 */
package com.zenrano.ilcmylittlepony.activity;

import android.content.Intent;
import android.os.Bundle;

import com.zenrano.addisney.BaseAppActivity;
import com.zenrano.addisney.domain.ClientInfo;
import com.zenrano.addisney.utils.SdkUtils;
import com.zenrano.crossmarketing.CrossMarketingActivity;

public class BaseActivity extends BaseAppActivity {

	protected boolean crossMarketingFlag = true;

	final static String appID = "YOUR_APP_ID";

	final static String appKey = "YOUR_APP_KEY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Id and key are set before super.onCreate so they are in place while the parent's
		// onCreate runs.
		setAppID(appID);
		setAppKey(appKey);
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onResume() {
		super.onResume();
		crossMarketingFlag = true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 第三方应用需要在此触发展示交叉的方法
		if (crossMarketingFlag) {
			startActivity(new Intent(BaseActivity.this,
					CrossMarketingActivity.class));
		}
		if (isNeedCheckApi()) {

			ClientInfo apiEntity = new ClientInfo();
			apiEntity.setType("AppResumed");
			SdkUtils.eventAction(BaseActivity.this, apiEntity);

			startData();
		}
		// Cleared on every restart, whether or not it was set.
		setNeedCheckApi(false);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		crossMarketingFlag = false;
	}

	public static boolean isNeedCheckApi() {
		return needCheckApi;
	}

	public static void setNeedCheckApi(boolean needCheckApi) {
		BaseActivity.needCheckApi = needCheckApi;
	}

	private static boolean needCheckApi = false;

}
