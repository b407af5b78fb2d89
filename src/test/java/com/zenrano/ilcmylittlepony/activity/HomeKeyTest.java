/*
 * Checks the menu and the gallery when they come back. After a leave and return, each starts
 * CrossMarketingActivity, except on return from the promotion the menu opened itself. Only when a
 * close-system-dialogs broadcast with reason homekey came first is "event AppResumed" logged under
 * tag addisney, and then BaseActivity's flag is cleared.
 */
package com.zenrano.ilcmylittlepony.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import com.zenrano.crossmarketing.CrossMarketingActivity;
import com.zenrano.ilcmylittlepony.DB.DrawingDBService;
import com.zenrano.ilcmylittlepony.Host;
import com.zenrano.ilcmylittlepony.R;
import com.zenrano.ilcmylittlepony.bean.DBAlbum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeKeyTest {

	private static int appResumedEvents() {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("addisney")) {
			n += "event AppResumed".equals(item.msg) ? 1 : 0;
		}
		return n;
	}

	private static void pressKey(MainMenuActivity menu, String reason) {
		// Sends the broadcast with the reason extra that the receiver checks. A frame runs so it
		// is delivered.
		menu.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
		Host.run(Host.FRAME);
	}

	@Test
	public void afterTheHomeKeyComingBackShowsCrossPromotionAndReportsAppResumed() throws Exception {
		MainMenuActivity menu = Host.launch();
		Host.run(Duration.ofSeconds(3));
		// The splash running out opens the promotion once.
		Host.follow(menu, CrossMarketingActivity.class);
		// back from the promotion that the menu opened: no second one
		Host.leave(menu);
		Host.comeBack(menu);
		assertNull(shadowOf(menu).getNextStartedActivity());

		// Reason recentapps does not set the flag: the promotion still opens, but no AppResumed is
		// logged.
		pressKey(menu, "recentapps");
		Host.leave(menu);
		Host.comeBack(menu);
		assertNotNull(Host.follow(menu, CrossMarketingActivity.class));
		assertEquals(0, appResumedEvents());

		pressKey(menu, "homekey");
		Host.leave(menu);
		Host.comeBack(menu);
		assertNotNull(Host.follow(menu, CrossMarketingActivity.class));
		assertEquals(1, appResumedEvents());
		// The flag is cleared once the event is logged, so a later resume does not report it
		// again.
		assertFalse(BaseActivity.isNeedCheckApi());

		// the gallery, opened from the menu once a work is saved, does the same
		DBAlbum work = new DBAlbum();
		work.thumbnail = Bitmap.createBitmap(48, 36, Bitmap.Config.ARGB_8888);
		work.combinedbmp = work.thumbnail;
		// A saved work enables the works button after the next resume, so the gallery can be
		// opened.
		DrawingDBService.getInstance(menu).insertAlbum(work);
		Host.leave(menu);
		Host.comeBack(menu);
		menu.findViewById(R.id.main_menu_work_ib).performClick();
		Host.leave(menu);
		GalleryActivity gallery = Host.follow(menu, GalleryActivity.class);
		// The broadcast goes out from the menu's context, but it is the gallery's return that logs
		// the second event.
		pressKey(menu, "homekey");
		Host.leave(gallery);
		Host.comeBack(gallery);
		assertNotNull(Host.follow(gallery, CrossMarketingActivity.class));
		assertEquals(2, appResumedEvents());
	}
}
