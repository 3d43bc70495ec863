/*
 * Runs a playlist through its life in playlists mode: the add dialog creates it and selects it in
 * the spinner, then long clicks and clicks in the Library fill it. The play button copies its
 * songs to the player's queue; the edit dialog renames it and moves a song; a confirmed clear
 * deletes it. Each check reads the stored playlist back through PlaylistDao, and every step builds
 * on the one before.
 */
package ch.garsator.upnpplayer.ui.component.playlist;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import ch.garsator.upnpplayer.GarsatorUPnPPlayer;
import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.db.dao.PlaylistDao;
import ch.garsator.upnpplayer.dto.DtoPlayList;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import static ch.garsator.upnpplayer.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** A playlist is created, filled by clicks and long clicks, played, renamed, reordered and deleted. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {

	@Test
	public void createsFillsPlaysEditsAndDeletesAPlaylist() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		GarsatorUPnPPlayer activity = startWithSyncedServer();
		click(activity, R.id.home_playlist);
		click(activity, R.id.playlist_mode_playlists);
		Spinner spinner = view(activity, R.id.playlist_selection);
		ListView list = view(activity, R.id.playlist_sourcelist);

		// In playlists mode the add button asks for a new playlist's name, and OK selects the new
		// playlist in the spinner.
		click(activity, R.id.playlist_button_add);
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.add_playlist_name)).setText("Road Trip");
		click(add, R.id.add_playlist_ok);
		assertEquals("Road Trip", String.valueOf(spinner.getSelectedItem()));

		idleUntil("the filters", 10, () -> rows(list).contains("UPnP Player Test Server-All"));
		goDown(list, "UPnP Player Test Server-All", "The Testers");
		// Long clicking The Testers adds both of its songs to the selected playlist, stored as
		// Last Exit, Loud Road.
		longClickRow(list, "The Testers");
		goDown(list, "Anna Example", "Morning");
		goDown(list, "Morning", "First Light");
		// Second Wind is added, and First Light is clicked twice, so it is added and removed
		// again.
		clickRow(list, "Second Wind");
		clickRow(list, "First Light");
		clickRow(list, "First Light");
		assertEquals(Arrays.asList("Last Exit", "Loud Road", "Second Wind"), stored("Road Trip"));

		// Play replaces the player's queue with the playlist's songs in their stored order.
		click(activity, R.id.playlist_button_play);
		assertEquals(Arrays.asList("Last Exit", "Loud Road", "Second Wind"),
				titles(GarsatorUPnPPlayerApplication.getInstance().getPlayer().getSongsInPlayQueue()));

		click(activity, R.id.playlist_button_edit);
		Dialog edit = ShadowDialog.getLatestDialog();
		EditText name = edit.findViewById(R.id.edit_playlist_name);
		// The edit dialog opens with the playlist's current name filled in.
		assertEquals("Road Trip", name.getText().toString());
		name.setText("Night Drive");
		// Moving Second Wind up one place turns Last Exit, Loud Road, Second Wind into Last Exit,
		// Second Wind, Loud Road.
		clickRow(edit.findViewById(R.id.edit_playlist_content), "Second Wind");
		click(edit, R.id.edit_playlist_up);
		click(edit, R.id.edit_playlist_ok);
		assertEquals(Arrays.asList("Last Exit", "Second Wind", "Loud Road"), stored("Night Drive"));
		assertEquals("Night Drive", String.valueOf(spinner.getSelectedItem()));

		// In this mode clear deletes the selected playlist once confirmed, leaving no playlist and
		// no spinner selection.
		click(activity, R.id.playlist_button_clear);
		click(ShadowDialog.getLatestDialog(), R.id.confirm_ok);
		assertEquals(0, playlists().selectAll().size());
		assertNull(spinner.getSelectedItem());
	}

	private static PlaylistDao playlists() {
		return GarsatorUPnPPlayerApplication.getInstance().getDbUtility().getPlaylistDao();
	}

	/**
	 * Asserts that exactly one playlist is stored and has the given name, then returns its song
	 * titles in stored order.
	 */
	private static List<String> stored(String name) {
		List<DtoPlayList> all = playlists().selectAll();
		assertEquals(1, all.size());
		assertEquals(name, all.get(0).getName());
		return titles(playlists().selectSongs(all.get(0)));
	}

}
