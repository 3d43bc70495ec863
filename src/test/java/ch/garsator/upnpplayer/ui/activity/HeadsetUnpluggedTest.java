package ch.garsator.upnpplayer.ui.activity;

import android.content.Intent;
import android.view.View;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayer;
import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.context.player.Player;
import ch.garsator.upnpplayer.context.player.PlayerState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Unplugging the headset pauses the playing song. */
@RunWith(RobolectricTestRunner.class)
public class HeadsetUnpluggedTest {

	@Test
	public void unpluggingTheHeadsetPausesTheSong() throws Exception {
		GarsatorUPnPPlayer activity = AppTestSupport.start(false);
		AppTestSupport.queueSongs("file:///", "Loud Song");
		AppTestSupport.click(activity, R.id.home_player);
		Player player = AppTestSupport.playFromQueueList(activity, 0);

		// In the headset-plug broadcast, state 0 means the headset was unplugged.
		GarsatorUPnPPlayerApplication.getInstance().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		// Idling lets the receiver's work run on the main looper before the checks.
		AppTestSupport.idleFor(100);

		assertFalse(AppTestSupport.audio().isReallyPlaying());
		assertEquals(PlayerState.PAUSED, player.getPlayerState());
		View play = AppTestSupport.view(activity, R.id.player_controll_play);
		// The button's background must come from play_selector, so it offers play again.
		assertEquals(R.drawable.play_selector, shadowOf(play.getBackground()).getCreatedFromResId());
	}
}
