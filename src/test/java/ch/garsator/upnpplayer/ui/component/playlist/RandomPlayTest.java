/*
 * Starts random play with a long click on the test server's filter in random mode, then opens the
 * player and checks the random info shows that filter and all artists. It then plays four songs by
 * pressing next and requires four different titles, so none of the server's songs repeats within a
 * round. Finally it replaces the play queue from another thread and checks that the player
 * switches from the random info to the queue list.
 */
package ch.garsator.upnpplayer.ui.component.playlist;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ch.garsator.upnpplayer.GarsatorUPnPPlayer;
import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import static ch.garsator.upnpplayer.AppTestSupport.*;
import static org.junit.Assert.assertEquals;

/** A long click in random mode starts random play over the row's songs, none repeating in a round. */
@RunWith(RobolectricTestRunner.class)
public class RandomPlayTest {

	@Test
	public void longClickOnFilterPlaysItsSongsAtRandom() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		GarsatorUPnPPlayer activity = startWithSyncedServer();
		click(activity, R.id.home_playlist);
		click(activity, R.id.playlist_mode_random);
		ListView list = view(activity, R.id.playlist_sourcelist);
		idleUntil("the filters", 10, () -> rows(list).contains("UPnP Player Test Server-All"));

		// In random mode a long click does not go down a level; it starts random play over all of
		// the row's songs.
		longClickRow(list, "UPnP Player Test Server-All");
		assertEquals("Random play is starting...", ShadowToast.getTextOfLatestToast());
		click(activity, R.id.action_bar_general_player);
		assertEquals(View.VISIBLE, view(activity, R.id.player_randominfo).getVisibility());
		assertEquals("Filter: UPnP Player Test Server-All", text(activity, R.id.player_randominfo_title_filter));
		assertEquals("Artist: All", text(activity, R.id.player_randominfo_title_artist));

		// Collects the titles seen, so a repeated song would leave the set smaller than four.
		Set<String> played = new HashSet<String>();
		for (int i = 0; i < 4; i++) {
			// The default header title shows before a song is loaded, so the wait ignores it as
			// well as any title already played.
			String title = activity.getString(R.string.player_default_song_header_title);
			idleUntil("a new song", 10, () -> !played.contains(text(activity, R.id.player_songs_header_title))
					&& !title.equals(text(activity, R.id.player_songs_header_title)));
			played.add(text(activity, R.id.player_songs_header_title));
			click(activity, R.id.player_controll_next);
		}
		// Four different titles, one for each of the server's four songs, mean no song repeated
		// before all had played.
		assertEquals(4, played.size());

		// the play queue taken up again from another thread shows on the Player through the UI thread
		Thread queue = new Thread(() -> GarsatorUPnPPlayerApplication.getInstance().getPlayer().replacePlayQueue(new ArrayList<>()));
		// join() makes sure replacePlayQueue has returned before the test waits for the player
		// view to change.
		queue.start();
		queue.join();
		idleUntil("the queue list", 5, () -> view(activity, R.id.player_sourcelist).getVisibility() == View.VISIBLE);
		// With a plain queue in place, the random info panel is hidden.
		assertEquals(View.GONE, view(activity, R.id.player_randominfo).getVisibility());
	}

	/**
	 * Returns the current text of the TextView with the given id.
	 */
	private static String text(GarsatorUPnPPlayer activity, int id) {
		return ((TextView) view(activity, id)).getText().toString();
	}
}
