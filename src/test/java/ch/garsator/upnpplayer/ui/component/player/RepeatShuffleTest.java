/*
 * Clicks the repeat button through its cycle, checking the background picture after each click,
 * then turns shuffle on. It plays four 2-second songs in shuffle with repeat all and checks that
 * each queued song played once. Finally it builds a new Player to check both choices were stored.
 * picture returns the drawable resource a button's background was created from.
 */
package ch.garsator.upnpplayer.ui.component.player;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.context.player.Player;
import ch.garsator.upnpplayer.context.player.PlayerState;
import ch.garsator.upnpplayer.context.player.RepeatMode;
import ch.garsator.upnpplayer.dto.DtoSong;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The repeat button cycles none, one, all, A-B with its picture; shuffle plays each song once; both are kept. */
@RunWith(RobolectricTestRunner.class)
public class RepeatShuffleTest {

	@Test
	public void cyclesRepeatShufflesTheQueueAndKeepsBoth() throws Exception {
		Activity activity = AppTestSupport.start(false);
		Player player = GarsatorUPnPPlayerApplication.getInstance().getPlayer();
		player.addToPlayQueue(AppTestSupport.storeServerSongs(2000));
		AppTestSupport.click(activity, R.id.home_player);

		// Six clicks from none give one, all, A-B, none, one, all; ending on all leaves repeat all
		// for the shuffled playback and for the stored mode.
		int[] pictures = { R.drawable.repeat_one_selector, R.drawable.repeat_n_selector, R.drawable.repeat_ab_selector,
				R.drawable.repeat_zero_selector, R.drawable.repeat_one_selector, R.drawable.repeat_n_selector };
		assertEquals(R.drawable.repeat_zero_selector, picture(activity, R.id.player_controll_repeatall));
		for (int picture : pictures) {
			AppTestSupport.click(activity, R.id.player_controll_repeatall);
			assertEquals(picture, picture(activity, R.id.player_controll_repeatall));
		}
		AppTestSupport.click(activity, R.id.player_controll_shuffle);
		assertEquals(R.drawable.shuffle_on_selector, picture(activity, R.id.player_controll_shuffle));

		// shuffle with repeat all: four songs end one after the other, each of the queue once
		AppTestSupport.click(activity, R.id.player_controll_play);
		Set<DataSource> played = new HashSet<DataSource>();
		for (int i = 0; i < 4; i++) {
			// played.add is true only for a source not seen before, so each wait ends only when a
			// new song is playing; a repeated song would run into the limit.
			AppTestSupport.idleUntil("another song", 10, () -> player.getPlayerState() == PlayerState.PLAYING
					&& shadowOf(AppTestSupport.mediaPlayer()).getState() == ShadowMediaPlayer.State.STARTED
					&& played.add(shadowOf(AppTestSupport.mediaPlayer()).getDataSource()));
			// Two seconds of looper time end the current 2000 ms song, so the next one starts.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		}
		assertEquals(4, played.size());
		for (DtoSong song : player.getSongsInPlayQueue()) {
			assertTrue(played.contains(DataSource.toDataSource(song.getSongURL().toString())));
		}

		// a new start of the app reads both choices back
		Player restarted = new Player();
		assertEquals(RepeatMode.ALL, restarted.getRepeatMode());
		assertTrue(restarted.isShuffled());
	}

	private static int picture(Activity activity, int id) {
		View button = AppTestSupport.view(activity, id);
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}
}
