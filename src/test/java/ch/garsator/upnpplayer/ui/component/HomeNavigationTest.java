/*
 * Moves between Home, the Player, the playlist screen, the source list and About using Home's
 * buttons and the action-bar tabs. After each step it checks for a view that only the new screen
 * has. In the source list, opening the single source's details and pressing Back twice steps up to
 * the list, then to Home. About has no action bar, so it is left with Back. The back helper sends
 * the key and runs the main looper.
 */
package ch.garsator.upnpplayer.ui.component;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayer;
import ch.garsator.upnpplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static ch.garsator.upnpplayer.AppTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Home's buttons, the action-bar tabs and Back (up within Sources, then Home). */
@RunWith(RobolectricTestRunner.class)
public class HomeNavigationTest {

	@Test
	public void homeButtonsTabsAndBackSwitchScreens() throws Exception {
		final GarsatorUPnPPlayer a = AppTestSupport.start(false);
		click(a, R.id.home_player);
		assertShown(a, R.id.player_sourcelist);
		click(a, R.id.action_bar_general_playlist);
		assertShown(a, R.id.playlist_sourcelist);
		click(a, R.id.action_bar_general_home);
		assertShown(a, R.id.home_playlist);
		click(a, R.id.home_playlist);
		assertShown(a, R.id.playlist_sourcelist);
		click(a, R.id.action_bar_general_player);
		assertShown(a, R.id.player_sourcelist);
		click(a, R.id.action_bar_general_server);

		ListView servers = AppTestSupport.view(a, R.id.server_list);
		// A fresh database holds exactly one source, the one the first start adds.
		assertEquals(1, servers.getCount());
		View row = servers.getAdapter().getView(0, null, servers);
		// The row's item id is passed, so the listener gets the same id a real tap would give.
		servers.performItemClick(row, 0, servers.getItemIdAtPosition(0));
		// The details appear only after some work finishes, so the test polls until their back
		// button is visible, not merely present.
		AppTestSupport.idleUntil("the source's details", 20, () -> a.findViewById(R.id.server_detail_back) != null
				&& a.findViewById(R.id.server_detail_back).isShown());
		back(a);
		AppTestSupport.idleUntil("the source list", 20, () -> a.findViewById(R.id.server_list).isShown());
		back(a);
		assertShown(a, R.id.home_server);

		click(a, R.id.home_server);
		assertShown(a, R.id.server_list);
		click(a, R.id.action_bar_general_home);
		click(a, R.id.home_about);
		assertShown(a, R.id.about_view_about_version);
		// About shows no action bar, so only Back can leave it.
		assertNull(a.findViewById(R.id.action_bar_general_home));
		back(a);
		assertShown(a, R.id.home_about);
	}

	private static void back(GarsatorUPnPPlayer a) {
		// onKeyDown must report the key as handled; false would mean the activity ignored Back.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		ShadowLooper.idleMainLooper();
	}

	private static void assertShown(GarsatorUPnPPlayer a, int id) {
		// Checks presence only, so a view that is in the tree but hidden would still pass.
		assertNotNull(a.findViewById(id));
	}
}
