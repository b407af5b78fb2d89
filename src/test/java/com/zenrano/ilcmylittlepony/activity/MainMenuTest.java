/*
 * Drives the launcher screen through its splash. Right after launch it checks the version label
 * and the disabled work button, and that no other screen has started. It then lets three seconds
 * pass and checks that the splash image is gone and the cross-marketing screen was started.
 */
package com.zenrano.ilcmylittlepony.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenrano.crossmarketing.CrossMarketingActivity;
import com.zenrano.ilcmylittlepony.Host;
import com.zenrano.ilcmylittlepony.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Test
	public void launcherShowsVersionAndDisabledWorksThenCrossPromotionAfterSplash() {
		MainMenuActivity menu = Host.launch();

		assertEquals("V1.0", ((TextView) menu.findViewById(R.id.version)).getText().toString());
		assertFalse(menu.findViewById(R.id.main_menu_work_ib).isEnabled());
		// No screen may start before the splash ends, so the later read finds the cross-marketing
		// start as the first one.
		assertNull(shadowOf(menu).getNextStartedActivity());

		Host.run(Duration.ofSeconds(3));

		assertEquals(View.GONE, menu.findViewById(R.id.main_menu_splash_iv).getVisibility());
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(CrossMarketingActivity.class.getName(), started.getComponent().getClassName());
	}
}
