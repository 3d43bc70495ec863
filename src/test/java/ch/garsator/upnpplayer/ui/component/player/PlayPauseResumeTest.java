/*
 * Starts the first queued song with the play button, then checks the fake media player's source,
 * the header texts, the length and the button picture. It next pauses and resumes with the same
 * button, and finally moves the seek bar to one minute. text reads a trimmed TextView. background
 * returns the drawable resource the play button's background was created from, which tells play
 * from pause.
 */
package ch.garsator.upnpplayer.ui.component.player;

import android.app.Activity;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.context.player.Player;
import ch.garsator.upnpplayer.context.player.PlayerState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The play button starts the queue's current song, pauses and resumes it; the seek bar moves it. */
@RunWith(RobolectricTestRunner.class)
public class PlayPauseResumeTest {

	@Test
	public void playsPausesResumesAndSeeksTheCurrentSong() throws Exception {
		Activity activity = AppTestSupport.start(false);
		final Player player = GarsatorUPnPPlayerApplication.getInstance().getPlayer();
		player.addToPlayQueue(AppTestSupport.storeServerSongs(125000)); // the Library's "add to queue"
		AppTestSupport.click(activity, R.id.home_player);

		AppTestSupport.click(activity, R.id.player_controll_play);
		AppTestSupport.idleUntil("the song plays", 10, () -> player.getPlayerState() == PlayerState.PLAYING);
		ShadowMediaPlayer device = shadowOf(AppTestSupport.mediaPlayer());
		assertEquals(DataSource.toDataSource(player.getSongsInPlayQueue().get(0).getSongURL().toString()), device.getDataSource());
		assertEquals("First Light", text(activity, R.id.player_songs_header_title));
		assertEquals("Anna Example-Morning-Test Server", text(activity, R.id.player_songs_header_subtitle));
		assertEquals("Jazz", text(activity, R.id.player_songs_header_genre));
		// 125000 ms is 2 minutes 5 seconds, shown as 02:05; the seek bar max below uses the same
		// milliseconds.
		assertEquals("02:05", text(activity, R.id.player_controll_maxtime));
		assertEquals(R.drawable.pause_selector, background(activity));

		AppTestSupport.click(activity, R.id.player_controll_play);
		// Pause and resume reach the device at once: these asserts read its state with no idling
		// in between.
		assertEquals(ShadowMediaPlayer.State.PAUSED, device.getState());
		assertEquals(R.drawable.play_selector, background(activity));
		AppTestSupport.click(activity, R.id.player_controll_play);
		assertEquals(ShadowMediaPlayer.State.STARTED, device.getState());
		assertEquals(R.drawable.pause_selector, background(activity));

		SeekBar position = AppTestSupport.view(activity, R.id.player_controll_position);
		assertEquals(125000, position.getMax());
		// Calling the listener's start and stop around setProgress imitates a user drag; the seek
		// is expected to follow the stop.
		SeekBar.OnSeekBarChangeListener drag = shadowOf(position).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(position);
		position.setProgress(60000);
		drag.onStopTrackingTouch(position);
		ShadowLooper.idleMainLooper();
		// The position may run slightly past 60000 once the looper has idled, so anything below
		// 61000 is accepted; 60000 ms shows as 01:00.
		int seeked = AppTestSupport.mediaPlayer().getCurrentPosition(); // the song goes on playing from there
		assertTrue("at " + seeked, seeked >= 60000 && seeked < 61000);
		AppTestSupport.idleUntil("the time shown", 5, () -> "01:00".equals(text(activity, R.id.player_controll_currenttime)));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) AppTestSupport.view(activity, id)).getText().toString().trim();
	}

	private static int background(Activity activity) {
		ImageButton play = AppTestSupport.view(activity, R.id.player_controll_play);
		return shadowOf(play.getBackground()).getCreatedFromResId();
	}
}
