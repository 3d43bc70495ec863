/*
 * Drives the Library in play-queue mode against a synced test server and checks the player's queue
 * after each gesture, in one chain of steps where each expected list builds on the one before. A
 * long click on an artist queues its songs and marks the row; a long click on a song changes
 * nothing; a click on a song toggles it in or out of the queue and starts playback. The edit
 * dialog then reorders and deletes, the add dialog saves the queue as a named playlist, and a
 * confirmed clear empties the queue.
 */
package ch.garsator.upnpplayer.ui.component.playlist;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ch.garsator.upnpplayer.GarsatorUPnPPlayer;
import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.context.player.Player;
import ch.garsator.upnpplayer.context.player.PlayerState;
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

/** Click & queue toggles songs, long click adds an artist, add / edit / clear act on the queue. */
@RunWith(RobolectricTestRunner.class)
public class ClickAndQueueTest {

	@Test
	public void queuesSongsAndEditsSavesAndClearsTheQueue() throws Exception {
		// MediaInfo(1000, 0) gives every source a duration of 1000 ms and no preparation delay, so
		// the shadow MediaPlayer can prepare and play any song the app hands it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		GarsatorUPnPPlayer activity = startWithSyncedServer();
		click(activity, R.id.home_playlist);
		click(activity, R.id.playlist_mode_playqueue);
		ListView list = view(activity, R.id.playlist_sourcelist);
		// The filter rows appear asynchronously, so the test waits for them before it navigates.
		idleUntil("the filters", 10, () -> rows(list).contains("UPnP Player Test Server-All"));
		goDown(list, "UPnP Player Test Server-All", "Anna Example");

		// A long click on the artist queues both of Anna Example's songs, and its row title takes
		// the selected_entry colour.
		longClickRow(list, "Anna Example");
		assertEquals(Arrays.asList("First Light", "Second Wind"), queue());
		int marked = activity.getResources().getColor(R.color.selected_entry);
		assertEquals(marked, title(row(list, "Anna Example")).getCurrentTextColor());

		goDown(list, "The Testers", "Highway");
		goDown(list, "Highway", "Last Exit");
		row(list, "Last Exit").performLongClick(); // a song row has no level under it
		assertEquals(Arrays.asList("First Light", "Second Wind"), queue());
		// Clicking a song adds it to the queue, which is now First Light, Second Wind, Last Exit,
		// and playback starts.
		clickRow(list, "Last Exit");
		Player player = GarsatorUPnPPlayerApplication.getInstance().getPlayer();
		idleUntil("the queue playing", 10, () -> player.getPlayerState() == PlayerState.PLAYING);
		// Loud Road is appended, and the second click on Last Exit removes it again, leaving First
		// Light, Second Wind, Loud Road.
		clickRow(list, "Loud Road");
		clickRow(list, "Last Exit");
		assertEquals(Arrays.asList("First Light", "Second Wind", "Loud Road"), queue());
		// The row colours update later than the queue, so the test waits for Loud Road to be
		// marked and Last Exit to lose its mark.
		idleUntil("the queued row marked", 10, () -> title(row(list, "Loud Road")).getCurrentTextColor() == marked
				&& title(row(list, "Last Exit")).getCurrentTextColor() != marked);

		click(activity, R.id.playlist_button_edit);
		Dialog edit = ShadowDialog.getLatestDialog();
		ListView songs = edit.findViewById(R.id.edit_playlist_content);
		// Trace: Loud Road up gives First Light, Loud Road, Second Wind; deleting First Light
		// gives Loud Road, Second Wind; down must then move Loud Road, giving Second Wind, Loud
		// Road.
		clickRow(songs, "Loud Road");
		click(edit, R.id.edit_playlist_up);
		clickRow(songs, "First Light");
		click(edit, R.id.edit_playlist_del);
		click(edit, R.id.edit_playlist_dn);
		click(edit, R.id.edit_playlist_ok);
		assertEquals(Arrays.asList("Second Wind", "Loud Road"), queue());

		// In play-queue mode the add button saves the current queue under the typed name.
		click(activity, R.id.playlist_button_add);
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.edit_playlist_name)).setText("Evening");
		click(add, R.id.edit_playlist_ok);
		PlaylistDao playlists = GarsatorUPnPPlayerApplication.getInstance().getDbUtility().getPlaylistDao();
		// get(0) takes the first stored playlist, here the one just saved; its songs keep the
		// queue's order.
		DtoPlayList saved = playlists.selectAll().get(0);
		assertEquals("Evening", saved.getName());
		assertEquals(Arrays.asList("Second Wind", "Loud Road"), titles(playlists.selectSongs(saved)));

		// Clear only empties the queue once the confirmation dialog's OK is clicked.
		click(activity, R.id.playlist_button_clear);
		click(ShadowDialog.getLatestDialog(), R.id.confirm_ok);
		assertEquals(0, queue().size());
	}

	/**
	 * Returns the titles of the player's play queue in queue order.
	 */
	private static List<String> queue() {
		return titles(GarsatorUPnPPlayerApplication.getInstance().getPlayer().getSongsInPlayQueue());
	}

	/**
	 * Finds the title view of a list row, whose text colour shows whether the row is queued.
	 */
	private static TextView title(android.view.View row) {
		return row.findViewById(R.id.playlist_songlist_item_title);
	}
}
