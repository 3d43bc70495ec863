/*
 * Walks the Library from the filter list down through artists, albums and songs by clicking rows,
 * checking the path label on the way, then uses the Back key to go up one level at a time. At the
 * artist level it switches the album and all-songs sort modes and checks the rows they list.
 * Leaving to the filters and entering again must bring back the all-songs mode, sorted by title.
 */
package ch.garsator.upnpplayer.ui.component.playlist;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ch.garsator.upnpplayer.GarsatorUPnPPlayer;
import ch.garsator.upnpplayer.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static ch.garsator.upnpplayer.AppTestSupport.*;
import static org.junit.Assert.assertEquals;

/** The Library lists the filters, goes down to artists, albums and songs, Back goes up, the sort is kept. */
@RunWith(RobolectricTestRunner.class)
public class LibraryBrowseTest {

	@Test
	public void browsesFromFilterToSongsAndBack() throws Exception {
		GarsatorUPnPPlayer activity = startWithSyncedServer();
		click(activity, R.id.home_playlist);
		ListView list = view(activity, R.id.playlist_sourcelist);
		TextView path = view(activity, R.id.playlist_path);
		// At the top level the two filters, sdcard and the test server, are listed and the path
		// label is hidden.
		idleUntil("the filters", 10, () -> rows(list).equals(Arrays.asList("sdcard-All", "UPnP Player Test Server-All")));
		assertEquals(View.GONE, path.getVisibility());

		clickRow(list, "UPnP Player Test Server-All");
		idleUntil("the artists", 10, () -> rows(list).equals(Arrays.asList("Anna Example", "The Testers")));
		clickRow(list, "The Testers");
		idleUntil("the albums", 10, () -> rows(list).equals(Arrays.asList("Highway")));
		clickRow(list, "Highway");
		idleUntil("the songs", 10, () -> rows(list).equals(Arrays.asList("Loud Road", "Last Exit")));
		assertEquals(View.VISIBLE, path.getVisibility());
		// The path names the levels from the deepest up, joined by " / ".
		assertEquals("Highway / The Testers / UPnP Player Test Server-All", path.getText().toString());

		back(activity);
		idleUntil("the albums again", 10, () -> rows(list).equals(Arrays.asList("Highway")));
		back(activity);
		idleUntil("the artists again", 10, () -> rows(list).equals(Arrays.asList("Anna Example", "The Testers")));
		// Album mode lists every album of the filter across both artists, here Highway and
		// Morning.
		click(activity, R.id.playlist_server_mode_album);
		idleUntil("all albums", 10, () -> rows(list).equals(Arrays.asList("Highway", "Morning")));
		click(activity, R.id.playlist_server_mode_all);
		// All-songs mode lists the four songs of the test server.
		idleUntil("all songs", 10, () -> rows(list).size() == 4);

		back(activity);
		idleUntil("the filters again", 10, () -> rows(list).contains("sdcard-All"));
		clickRow(list, "UPnP Player Test Server-All");
		// The all-songs mode chosen earlier is kept, so re-entering lists the songs in title
		// order.
		idleUntil("all songs, the kept sort", 10, () -> rows(list).equals(
				Arrays.asList("First Light", "Last Exit", "Loud Road", "Second Wind")));
	}

	/**
	 * Sends a Back key-down event straight to the activity, without a key-up.
	 */
	private static void back(GarsatorUPnPPlayer activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
