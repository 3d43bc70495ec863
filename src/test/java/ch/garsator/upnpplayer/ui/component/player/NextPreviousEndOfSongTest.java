/*
 * Plays a queue of 3-second songs and checks several moves. Next and previous must step through
 * the queue, and a finished song must give way to the next one. Repeat one must replay the same
 * song, repeat none must stop after the last song, and in repeat all, previous from the stopped
 * state must give the last song. awaitPlaying waits until the fake media player holds the song's
 * URL, the Player is PLAYING and the header shows the title; title reads that header.
 */
package ch.garsator.upnpplayer.ui.component.player;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.context.player.Player;
import ch.garsator.upnpplayer.context.player.PlayerState;
import ch.garsator.upnpplayer.dto.DtoSong;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Next and previous follow the queue; a completed song is followed by the next one, or in repeat-one mode
 * by itself; the last one stops.
 */
@RunWith(RobolectricTestRunner.class)
public class NextPreviousEndOfSongTest {

	@Test
	public void followsTheQueueByButtonsAndAtTheEndOfEachSong() throws Exception {
		final Activity activity = AppTestSupport.start(false);
		final Player player = GarsatorUPnPPlayerApplication.getInstance().getPlayer();
		// The argument is each song's length in milliseconds; 3000 matches the 3-second idles
		// below, each of which lets the current song run out.
		final List<DtoSong> songs = AppTestSupport.storeServerSongs(3000);
		player.addToPlayQueue(songs);
		AppTestSupport.click(activity, R.id.home_player);

		AppTestSupport.click(activity, R.id.player_controll_play);
		awaitPlaying(activity, songs.get(0));
		AppTestSupport.click(activity, R.id.player_controll_next);
		awaitPlaying(activity, songs.get(1));
		AppTestSupport.click(activity, R.id.player_controll_next);
		awaitPlaying(activity, songs.get(2));
		AppTestSupport.click(activity, R.id.player_controll_previous);
		awaitPlaying(activity, songs.get(1));

		// the audio device reports the end of each song
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		awaitPlaying(activity, songs.get(2));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		awaitPlaying(activity, songs.get(3));
		// One click from the starting mode none; the song at index 3 is still playing when it ends
		// below.
		AppTestSupport.click(activity, R.id.player_controll_repeatall); // repeat one: the song again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		// The data source does not change on a replay, so awaitPlaying alone could pass on the old
		// state; waiting for the fake player to be STARTED again shows the song was restarted.
		AppTestSupport.idleUntil("the song again", 10, () -> shadowOf(AppTestSupport.mediaPlayer()).getState() == ShadowMediaPlayer.State.STARTED);
		awaitPlaying(activity, songs.get(3));
		for (int i = 0; i < 3; i++) {
			AppTestSupport.click(activity, R.id.player_controll_repeatall); // all, A-B, none
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		// In repeat none, the end of the last song stops the Player, and the header falls back to
		// No song loaded.
		AppTestSupport.idleUntil("the end of the queue", 10, () -> player.getPlayerState() == PlayerState.STOPPED
				&& "No song loaded".equals(title(activity)));
		AppTestSupport.click(activity, R.id.player_controll_repeatall); // one
		AppTestSupport.click(activity, R.id.player_controll_repeatall); // all: previous past the end is the last song
		AppTestSupport.click(activity, R.id.player_controll_previous);
		awaitPlaying(activity, songs.get(3));
	}

	private static void awaitPlaying(final Activity activity, final DtoSong song) throws Exception {
		final DataSource url = DataSource.toDataSource(song.getSongURL().toString());
		AppTestSupport.idleUntil(song.getTitle(), 10, () -> url.equals(shadowOf(AppTestSupport.mediaPlayer()).getDataSource())
				&& GarsatorUPnPPlayerApplication.getInstance().getPlayer().getPlayerState() == PlayerState.PLAYING
				&& song.getTitle().equals(title(activity)));
	}

	private static String title(Activity activity) {
		return ((TextView) AppTestSupport.view(activity, R.id.player_songs_header_title)).getText().toString().trim();
	}
}
