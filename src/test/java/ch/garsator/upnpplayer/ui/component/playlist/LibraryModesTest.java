/*
 * Starts the app without a synced server, opens the Library and clicks each song-selection mode
 * tab in turn. After each click it checks which of four views are shown: the playlist control
 * panel, the button panel, the download button and the play button. Play queue shows only the
 * button panel and download, random and direct play hide all four, and playlists shows all of
 * them. Finally a new PlaylistContext must read back PLAYLIST, the last tab chosen.
 */
package ch.garsator.upnpplayer.ui.component.playlist;

import android.app.Activity;
import android.view.View;

import ch.garsator.upnpplayer.GarsatorUPnPPlayer;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.context.playlist.PlaylistContext;
import ch.garsator.upnpplayer.context.playlist.SongSelectionMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static ch.garsator.upnpplayer.AppTestSupport.*;
import static org.junit.Assert.assertEquals;

/** The mode tabs switch the song-selection mode, show its control panel, and the choice is kept. */
@RunWith(RobolectricTestRunner.class)
public class LibraryModesTest {

	@Test
	public void tabsSwitchModeAndControlPanel() throws Exception {
		GarsatorUPnPPlayer activity = start(false);
		click(activity, R.id.home_playlist);
		// The tabs are only clicked once the source list is shown and has an adapter.
		idleUntil("the library list", 10, () -> view(activity, R.id.playlist_sourcelist).isShown()
				&& ((android.widget.ListView) view(activity, R.id.playlist_sourcelist)).getAdapter() != null);

		click(activity, R.id.playlist_mode_playqueue);
		assertShown(activity, View.GONE, View.VISIBLE, View.VISIBLE, View.GONE);
		click(activity, R.id.playlist_mode_random);
		assertShown(activity, View.GONE, View.GONE, View.GONE, View.GONE);
		click(activity, R.id.playlist_mode_directplay);
		assertShown(activity, View.GONE, View.GONE, View.GONE, View.GONE);
		click(activity, R.id.playlist_mode_playlists);
		assertShown(activity, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE);

		// a restarted app reads the mode back from what was stored
		assertEquals(SongSelectionMode.PLAYLIST, new PlaylistContext().getSongSelectionMode());
	}

	/**
	 * Compares the four views' visibility, in the order playlist panel, button panel, download,
	 * play, against the expected View constants.
	 */
	private static void assertShown(Activity activity, int playlistPanel, int buttonPanel, int download, int play) {
		assertEquals(playlistPanel, view(activity, R.id.playlist_control_panel).getVisibility());
		assertEquals(buttonPanel, view(activity, R.id.button_control_panel).getVisibility());
		assertEquals(download, view(activity, R.id.playlist_button_download).getVisibility());
		assertEquals(play, view(activity, R.id.playlist_button_play).getVisibility());
	}
}
