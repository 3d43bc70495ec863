/*
 * Opens search from the Library's menu and types queries that match an album, an artist and a
 * title, checking the songs listed each time. Each new query must close the previous query's
 * cursor, and Back must close the last one and return to the Library list. A click on a result
 * plays that song alone, and onSearchRequested, which the search key triggers, must show the
 * search field again.
 */
package ch.garsator.upnpplayer.ui.component.search;

import android.database.Cursor;
import android.view.KeyEvent;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;

import ch.garsator.upnpplayer.GarsatorUPnPPlayer;
import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import static ch.garsator.upnpplayer.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search from the Library's menu or search key lists matching songs; a click plays one; Back returns. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Test
	public void findsSongsByTitleArtistOrAlbumAndPlaysOne() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		GarsatorUPnPPlayer activity = startWithSyncedServer();
		click(activity, R.id.home_playlist);
		assertTrue(shadowOf(activity).clickMenuItem(2)); // MainActivity.MENU_SEARCH
		EditText field = view(activity, R.id.search_text);
		ListView results = view(activity, R.id.search_suggestions);

		// "high" matches the album Highway, so both of its songs are listed.
		field.setText("high");
		idleUntil("songs of the album", 10, () -> rows(results).equals(Arrays.asList("Last Exit", "Loud Road")));
		// The first cursor is kept so the test can check it gets closed when the next query
		// replaces it.
		Cursor first = ((CursorAdapter) results.getAdapter()).getCursor();
		field.setText("anna");
		idleUntil("songs of the artist", 10, () -> rows(results).equals(Arrays.asList("First Light", "Second Wind")));
		assertTrue("the first search's cursor is closed", first.isClosed());
		field.setText("wind");
		idleUntil("the song by its title", 10, () -> rows(results).equals(Arrays.asList("Second Wind")));

		// A click on a result makes that song the only one in the play queue.
		clickRow(results, "Second Wind");
		assertEquals(Arrays.asList("Second Wind"),
				titles(GarsatorUPnPPlayerApplication.getInstance().getPlayer().getSongsInPlayQueue()));

		// The adapter's cursor at this point belongs to the last query, and Back must close it.
		Cursor last = ((CursorAdapter) results.getAdapter()).getCursor();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue("the last search's cursor is closed", last.isClosed());
		assertTrue(view(activity, R.id.playlist_sourcelist).isShown());
		assertTrue(activity.onSearchRequested()); // what the system calls on the search key
		assertTrue(view(activity, R.id.search_text).isShown());
	}
}
