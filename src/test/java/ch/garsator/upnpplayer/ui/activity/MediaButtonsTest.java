/*
 * Installs a shadow AudioManager that keeps the last registered media button receiver; press
 * creates that receiver class and gives it an ACTION_MEDIA_BUTTON intent carrying a key-down
 * event, as the system would. The test goes through play, pause, play-pause toggles, next and
 * previous, checking real audio output, the song title in the header, and the metadata and
 * playback state of the RemoteControlClient, read by reflection.
 */
package ch.garsator.upnpplayer.ui.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayer;
import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.context.player.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Media buttons reach RemoteControlBroadcastReceiver; the lock-screen remote shows the song and state. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaButtonsTest.LastMediaButtonReceiver.class)
public class MediaButtonsTest {

	/** As the system does, the media buttons go to the receiver registered last. */
	@Implements(AudioManager.class)
	public static class LastMediaButtonReceiver extends ShadowAudioManager {
		/**
		 * Static, so press can read it without a shadow instance; null until the app registers a
		 * receiver, and press needs it set.
		 */
		static ComponentName receiver;

		@Implementation
		protected void registerMediaButtonEventReceiver(ComponentName eventReceiver) {
			// Each call replaces the earlier receiver, so only the last registration is kept.
			receiver = eventReceiver;
		}
	}

	@Test
	public void mediaButtonsPauseResumePlayAndSkipAndTheRemoteShowsTheSong() throws Exception {
		GarsatorUPnPPlayer activity = AppTestSupport.start(false);
		AppTestSupport.queueSongs("file:///", "First Song", "Second Song");
		// Pressed before the player screen is opened, so play has to work from the button alone
		// right after the start.
		press(KeyEvent.KEYCODE_MEDIA_PLAY); // right after the start
		AppTestSupport.idleUntil("played by the button", 10, () -> AppTestSupport.audio().isReallyPlaying());
		press(KeyEvent.KEYCODE_MEDIA_PAUSE);
		AppTestSupport.click(activity, R.id.home_player);
		Player player = AppTestSupport.playFromQueueList(activity, 0);
		// The compat wrapper's platform client is taken by reflection; mMetadata and
		// mPlaybackState are private fields of that client.
		RemoteControlClient remote = ReflectionHelpers.callInstanceMethod(player.getRemoteControlClientCompat(),
				"getActualRemoteControlClient");
		Bundle shown = ReflectionHelpers.getField(remote, "mMetadata");
		// Metadata keys are stored as the text of the int key, hence String.valueOf.
		assertEquals("First Song", shown.getString(String.valueOf(MediaMetadataRetriever.METADATA_KEY_TITLE)));
		// The values the first queued song is expected to carry.
		assertEquals("Artist 0", shown.getString(String.valueOf(MediaMetadataRetriever.METADATA_KEY_ARTIST)));
		assertEquals("Album 0", shown.getString(String.valueOf(MediaMetadataRetriever.METADATA_KEY_ALBUM)));
		assertEquals(RemoteControlClient.PLAYSTATE_PLAYING, (int) ReflectionHelpers.getField(remote, "mPlaybackState"));

		// PLAY_PAUSE toggles: this press pauses, the next one resumes.
		press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		// The pause is checked right after press's idle; the resume below is awaited with
		// idleUntil.
		assertFalse(AppTestSupport.audio().isReallyPlaying());
		assertEquals(RemoteControlClient.PLAYSTATE_PAUSED, (int) ReflectionHelpers.getField(remote, "mPlaybackState"));
		press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		AppTestSupport.idleUntil("resumed", 5, () -> AppTestSupport.audio().isReallyPlaying());
		assertEquals(RemoteControlClient.PLAYSTATE_PLAYING, (int) ReflectionHelpers.getField(remote, "mPlaybackState"));
		press(KeyEvent.KEYCODE_MEDIA_PAUSE);
		assertFalse(AppTestSupport.audio().isReallyPlaying());
		press(KeyEvent.KEYCODE_MEDIA_PLAY);
		AppTestSupport.idleUntil("resumed by play", 5, () -> AppTestSupport.audio().isReallyPlaying());
		// PLAY while already playing must keep playing rather than toggle.
		press(KeyEvent.KEYCODE_MEDIA_PLAY);
		assertTrue(AppTestSupport.audio().isReallyPlaying());
		assertEquals(RemoteControlClient.PLAYSTATE_PLAYING, (int) ReflectionHelpers.getField(remote, "mPlaybackState"));

		TextView title = AppTestSupport.view(activity, R.id.player_songs_header_title);
		press(KeyEvent.KEYCODE_MEDIA_NEXT);
		// The header text is compared after trimming.
		AppTestSupport.idleUntil("next song", 10, () -> title.getText().toString().trim().equals("Second Song"));
		press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		AppTestSupport.idleUntil("previous song", 10, () -> title.getText().toString().trim().equals("First Song")
				&& AppTestSupport.audio().isReallyPlaying());
	}

	/**
	 * A new receiver instance is made for each press, as for a manifest receiver; its class must
	 * load by name and have a no-argument constructor.
	 */
	private static void press(int keyCode) throws Exception {
		((BroadcastReceiver) Class.forName(LastMediaButtonReceiver.receiver.getClassName()).newInstance()).onReceive(
				GarsatorUPnPPlayerApplication.getInstance(), new Intent(Intent.ACTION_MEDIA_BUTTON)
						.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
		// The 100 ms idle lets work the receiver posted run before the caller checks.
		AppTestSupport.idleFor(100);
	}
}
