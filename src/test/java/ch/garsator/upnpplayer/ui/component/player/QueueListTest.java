/*
 * Queues the test songs, opens the player, and checks that its list shows one row per song with
 * the current one in the selected_entry colour. It then clicks the third row and checks that this
 * song plays and the mark moves to it. title returns a row's title TextView by child index, which
 * equals the list position only while the list shows its rows from the top.
 */
package ch.garsator.upnpplayer.ui.component.player;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.context.player.Player;
import ch.garsator.upnpplayer.context.player.PlayerState;
import ch.garsator.upnpplayer.dto.DtoSong;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The player lists the queue with the current song marked; a click on a row plays that song. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp") // a screen tall enough for the four rows
public class QueueListTest {

	@Test
	public void listsTheQueueMarksTheCurrentSongAndPlaysAClickedOne() throws Exception {
		final Activity activity = AppTestSupport.start(false);
		final Player player = GarsatorUPnPPlayerApplication.getInstance().getPlayer();
		final List<DtoSong> songs = AppTestSupport.storeServerSongs(60000);
		player.addToPlayQueue(songs);
		AppTestSupport.click(activity, R.id.home_player);
		final ListView list = AppTestSupport.view(activity, R.id.player_sourcelist);
		// Waits for exactly four child views, which needs the tall screen set in the class's
		// Config.
		AppTestSupport.idleUntil("the queue's rows", 5, () -> list.getChildCount() == 4);
		for (int i = 0; i < 4; i++) {
			assertEquals(songs.get(i).getTitle(), title(list, i).getText().toString());
		}
		int marked = activity.getResources().getColor(R.color.selected_entry);
		// Before any click, the first song in the queue is the current one.
		assertEquals(marked, title(list, 0).getCurrentTextColor());

		// performItemClick calls the list's item click listener with position 2, as a tap on the
		// third row would.
		list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
		final DataSource third = DataSource.toDataSource(songs.get(2).getSongURL().toString());
		AppTestSupport.idleUntil("the clicked song", 10, () -> player.getPlayerState() == PlayerState.PLAYING
				&& third.equals(shadowOf(AppTestSupport.mediaPlayer()).getDataSource()));
		AppTestSupport.idleUntil("the mark on the clicked row", 5, () -> title(list, 2).getCurrentTextColor() == marked);
		assertEquals(activity.getResources().getColor(R.color.text_default), title(list, 0).getCurrentTextColor());
	}

	private static TextView title(ListView list, int row) {
		return (TextView) list.getChildAt(row).findViewById(R.id.playlist_songlist_item_title);
	}
}
