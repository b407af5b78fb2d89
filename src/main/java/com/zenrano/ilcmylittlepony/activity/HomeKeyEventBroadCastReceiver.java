package com.zenrano.ilcmylittlepony.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by MainMenuActivity for ACTION_CLOSE_SYSTEM_DIALOGS. On the home key it asks
 * BaseActivity to report the "AppResumed" event when the app comes back.
 */
public class HomeKeyEventBroadCastReceiver extends BroadcastReceiver
{
	static final String SYSTEM_REASON = "reason";
	static final String SYSTEM_HOME_KEY = "homekey";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
				&& SYSTEM_HOME_KEY.equals(intent.getStringExtra(SYSTEM_REASON)))
		{
			BaseActivity.setNeedCheckApi(true);
		}
	}
}
