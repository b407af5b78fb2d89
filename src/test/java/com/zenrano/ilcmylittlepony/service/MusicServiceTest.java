/*
 * Tests background music at two levels. At the screen level, the main menu's sound button and the
 * screen leaving and returning are seen as operations sent to the music service. At the service
 * level, the service is driven with operation intents while its private player is read by
 * reflection. The service test checks that STOP, CHANGE and RESET end the current player and put a
 * new one in its place: CHANGE loads the drawing track and RESET the menu track.
 */
package com.zenrano.ilcmylittlepony.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.ImageButton;

import com.zenrano.ilcmylittlepony.Host;
import com.zenrano.ilcmylittlepony.R;
import com.zenrano.ilcmylittlepony.activity.MainMenuActivity;
import com.zenrano.ilcmylittlepony.util.SwitchUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

	private static Integer sentOperation() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Reads the "operate" extra of the next service start the app made, −1 when absent, or
		// null when there was none; each call consumes one start.
		return intent == null ? null : intent.getIntExtra("operate", -1);
	}

	private static MediaPlayer player(ServiceController<MusicService> service) throws Exception {
		Field field = MusicService.class.getDeclaredField("mMediaPlayer");
		field.setAccessible(true);
		return (MediaPlayer) field.get(service.get());
	}

	private static void send(ServiceController<MusicService> service, int operation) {
		// Delivers the operation as a start command, the way a startService call reaches the
		// service.
		service.withIntent(new Intent().putExtra("operate", operation)).startCommand(0, 1);
	}

	@Test
	public void soundButtonFlipsTheSwitchAndScreensPauseAndResumeTheMusicWhileItIsOn() {
		MainMenuActivity menu = Host.launch();
		ImageButton sound = menu.findViewById(R.id.sound_ib);
		// Launching the menu with music on sends START and shows the sound-on icon.
		assertEquals(Integer.valueOf(MusicService.START), sentOperation());
		assertEquals(R.drawable.btn_sound_on_, shadowOf(sound.getDrawable()).getCreatedFromResId());

		sound.performClick();
		assertFalse(SwitchUtil.music_switch);
		assertEquals(Integer.valueOf(MusicService.PAUSE), sentOperation());
		assertEquals(R.drawable.btn_sound_off_, shadowOf(sound.getDrawable()).getCreatedFromResId());
		Host.leave(menu);
		Host.comeBack(menu);
		// With the switch off, leaving and coming back send nothing.
		assertNull(sentOperation());

		sound.performClick();
		assertTrue(SwitchUtil.music_switch);
		assertEquals(Integer.valueOf(MusicService.START), sentOperation());
		Host.leave(menu);
		// With it on, leaving pauses the music and coming back starts it again.
		assertEquals(Integer.valueOf(MusicService.PAUSE), sentOperation());
		Host.comeBack(menu);
		assertEquals(Integer.valueOf(MusicService.START), sentOperation());
	}

	@Test
	public void serviceStartsPausesStopsAndSwitchesTracksReleasingEachPlayerItReplaces() throws Exception {
		Host.launch();
		ServiceController<MusicService> service = Robolectric.buildService(MusicService.class).create();
		MediaPlayer first = player(service);
		// Creating the service already loads the menu track into a player.
		assertEquals(R.raw.music_bg, shadowOf(first).getSourceResId());

		send(service, MusicService.START);
		assertTrue(first.isPlaying());
		assertTrue(first.isLooping());
		send(service, MusicService.PAUSE);
		assertFalse(first.isPlaying());
		send(service, MusicService.START);
		send(service, MusicService.STOP);
		// STOP brings the player to its end state and leaves a new one in its place.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		MediaPlayer next = player(service);
		assertNotSame(first, next);
		send(service, MusicService.START);
		assertTrue(next.isPlaying());

		// changed while playing: the old track stops with its player
		send(service, MusicService.CHANGE);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(next).getState());
		MediaPlayer drawing = player(service);
		assertEquals(R.raw.drawing_bg, shadowOf(drawing).getSourceResId());
		send(service, MusicService.START);
		send(service, MusicService.RESET);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(drawing).getState());
		assertEquals(R.raw.music_bg, shadowOf(player(service)).getSourceResId());

		// the system restarts the sticky service with no intent
		service.get().onStartCommand(null, 0, 2);
		// A restart with a null intent must not throw and must not start playback.
		assertFalse(player(service).isPlaying());
	}
}
