/*
 * Opens Home's options menu and checks its five titles in order, then clicks items by ids counted
 * from Menu.FIRST. The first starts the preference activity and the second opens search from the
 * playlist screen. The third clears a play queue holding one saved song after a confirmation, and
 * the last two only show their confirm dialogs. The helpers read the latest dialog Robolectric
 * recorded, so each must run right after the click that opened it.
 */
package ch.garsator.upnpplayer.ui.activity;

import android.app.Dialog;
import android.view.Menu;
import android.widget.TextView;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayer;
import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.context.player.Player;
import ch.garsator.upnpplayer.dto.DtoSong;
import ch.garsator.upnpplayer.dto.ServerType;

import java.net.URL;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static ch.garsator.upnpplayer.AppTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's menu button opens the options menu; its items open preferences, search and the confirmations. */
@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {

	@Test
	public void menuOffersPreferencesSearchClearQueueExportAndImport() throws Exception {
		GarsatorUPnPPlayer a = AppTestSupport.start(false);
		click(a, R.id.home_menu);
		Menu menu = shadowOf(a).getOptionsMenu();
		String[] titles = { "Preferences", "Search", "Clear play queue", "Export database to SD card",
				"Import database from SD card" };
		assertEquals(titles.length, menu.size());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], menu.getItem(i).getTitle().toString());
		}

		// Item ids follow the menu order: Menu.FIRST is Preferences and Menu.FIRST + 4 is the
		// import.
		assertTrue(shadowOf(a).clickMenuItem(Menu.FIRST));
		assertEquals(GarsatorUpnpPlayerPreferenceActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// Search is tried from the playlist screen, where its text field is expected to appear.
		click(a, R.id.home_playlist);
		assertTrue(shadowOf(a).clickMenuItem(Menu.FIRST + 1));
		assertNotNull(a.findViewById(R.id.search_text));

		GarsatorUPnPPlayerApplication app = GarsatorUPnPPlayerApplication.getInstance();
		// The song gets the local-storage source's id so it belongs to an existing source before
		// it is saved and queued.
		DtoSong song = new DtoSong(-1, "Song", "Artist", "Album", "2020", 1, "Jazz", new URL("file:///cover.jpg"), new URL("file:///song.mp3"),
				1000, 10, app.getDbUtility().getServerDao().selectByServerType(ServerType.LOCAL_STORAGE).getId(), 0, 1);
		app.getDbUtility().getSongDao().save(song);
		app.getPlayer().addToPlayQueue(Collections.singletonList(song));
		assertEquals(1, app.getPlayer().getSongsInPlayQueue().size());
		assertTrue(shadowOf(a).clickMenuItem(Menu.FIRST + 2));
		confirm("Remove all songs from the play queue?");
		assertTrue(app.getPlayer().getSongsInPlayQueue().isEmpty());
		// Clearing also stores an empty string as the queue in the player's shared preferences,
		// not just an empty list in memory.
		assertEquals("", app.getSharedPreferences(Player.PREFS_NAME, 0).getString(Player.PREFS_PLAYQUEUE, null));

		assertTrue(shadowOf(a).clickMenuItem(Menu.FIRST + 3));
		assertEquals("Export the database to the SD card?", dialogText(R.id.confirm_info));
		assertTrue(shadowOf(a).clickMenuItem(Menu.FIRST + 4));
		// Only the start of the import text is compared, since the dialog shows more after the
		// question.
		assertTrue(dialogText(R.id.confirm_info).startsWith("Import the database from the SD card?"));
	}

	private static String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	/**
	 * Asserts that the latest dialog asks the given question, presses its OK button and runs the
	 * main looper. This lets the work posted by the confirmation finish before the caller checks
	 * the result.
	 */
	private static void confirm(String question) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(question, dialogText(R.id.confirm_info));
		assertTrue(dialog.findViewById(R.id.confirm_ok).performClick());
		ShadowLooper.idleMainLooper();
	}
}
