/*
 * Starts a two-song queue playing, picks Clear play queue from the options menu and confirms. It
 * then checks that the Player's queue is empty, audio has stopped, the queue list is empty, and
 * the info area shows the empty-queue title with a button to the Library. The menu is filled into
 * a RoboMenu by calling onCreateOptionsMenu directly.
 */
package ch.garsator.upnpplayer.ui.component.player;

import android.app.Dialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayer;
import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The menu's Clear play queue, confirmed, empties the queue; the Player shows its empty-queue message. */
@RunWith(RobolectricTestRunner.class)
public class ClearPlayQueueTest {

	@Test
	public void clearingTheQueueShowsTheEmptyQueueMessage() throws Exception {
		GarsatorUPnPPlayer activity = AppTestSupport.start(false);
		AppTestSupport.queueSongs("file:///", "Old Song", "Older Song");
		AppTestSupport.click(activity, R.id.home_player);
		AppTestSupport.playFromQueueList(activity, 0);

		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		MenuItem clear = null;
		// The item is found by its title text, not by an id; if no title matches, clear stays null
		// and null is what gets passed on.
		for (int i = 0; i < menu.size(); i++) {
			if (activity.getString(R.string.menu_clear_playqueue).equals(menu.getItem(i).getTitle().toString())) {
				clear = menu.getItem(i);
			}
		}
		assertTrue(activity.onOptionsItemSelected(clear));
		// The confirm dialog is taken as the latest one shown, so it must be the one opened by the
		// menu item just above.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.findViewById(R.id.confirm_ok).performClick());
		AppTestSupport.idleFor(500);

		assertTrue(GarsatorUPnPPlayerApplication.getInstance().getPlayer().getSongsInPlayQueue().isEmpty());
		assertFalse(AppTestSupport.audio().isReallyPlaying());
		assertEquals(0, AppTestSupport.<ListView>view(activity, R.id.player_sourcelist).getAdapter().getCount());
		LinearLayout info = AppTestSupport.view(activity, R.id.info_area);
		assertEquals(View.VISIBLE, info.getVisibility());
		assertEquals(activity.getString(R.string.no_songs_in_playqueue_title),
				AppTestSupport.<TextView>view(activity, R.id.info_title).getText().toString());
		// The third child of info_area is expected to be the button leading to the Library.
		assertEquals("Switch to Library", ((Button) info.getChildAt(2)).getText().toString());
	}
}
