/*
 * Checks the local source's genre filters end to end. Three songs give three genres. A new filter
 * "NoTalk" is added through the name dialog, set to include "Speech" and saved, and the stored
 * filter is checked. Deleting the "All" filter must replace it with a record under a new id. The
 * Library must then list "sdcard-All" and "sdcard-NoTalk" in that order. filter looks up a stored
 * filter of a source by its name.
 */
package ch.garsator.upnpplayer.ui.component.server;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayer;
import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.db.DbUtility;
import ch.garsator.upnpplayer.dto.DtoServer;
import ch.garsator.upnpplayer.dto.DtoServerFilter;
import ch.garsator.upnpplayer.dto.DtoSong;
import ch.garsator.upnpplayer.dto.ServerType;

import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;

/** A named genre filter is stored and listed in the Library as "sdcard-<filter>"; deleting "All" resets it. */
@RunWith(RobolectricTestRunner.class)
public class SourcesGenreFilterTest {

	@Test
	public void addAFilterAndResetAll() throws Exception {
		GarsatorUPnPPlayer activity = AppTestSupport.start(false);
		DbUtility db = GarsatorUPnPPlayerApplication.getInstance().getDbUtility();
		DtoServer sdcard = db.getServerDao().selectByServerType(ServerType.LOCAL_STORAGE);
		// Each song's title and genre are the same word, giving exactly three genres.
		for (String genre : new String[] { "Jazz", "Rock", "Speech" }) {
			db.getSongDao().save(new DtoSong(-1, genre, "Artist", "Album", "2001", 1, genre, new URL("file:///"),
					new URL("file:///sdcard/" + genre + ".mp3"), 0, 0, sdcard.getId(), 0, 1));
		}
		// The first stored filter is taken as "All"; its id is compared after the deletion.
		long allId = db.getServerFilterDao().selectByServerId(sdcard.getId()).get(0).getId();
		AppTestSupport.openSource(activity, "sdcard");

		AppTestSupport.click(activity, R.id.server_detail_genrefilter);
		Dialog filters = ShadowDialog.getLatestDialog();
		ListView genres = filters.findViewById(R.id.views_configuration_dialog_genres);
		// The genre list loads after the dialog opens, so the test waits for all three genres.
		AppTestSupport.idleUntil("the genres", 5, () -> genres.getAdapter().getCount() == 3);
		AppTestSupport.click(filters, R.id.views_configuration_dialog_add);
		Dialog name = ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.add_playlist_name)).setText("NoTalk");
		AppTestSupport.click(name, R.id.add_playlist_ok);
		// A newly added filter becomes the spinner's selection, so the settings below apply to it.
		assertEquals("NoTalk", ((Spinner) filters.findViewById(R.id.views_configuration_dialog_filterlist)).getSelectedItem().toString());
		AppTestSupport.clickRow(genres, R.id.upnp_browse_dialog_folder_item_title, "Speech");
		assertTrue(((CheckBox) filters.findViewById(R.id.views_configuration_dialog_cb_show)).isChecked());
		AppTestSupport.click(filters, R.id.views_configuration_dialog_rb_include);
		AppTestSupport.click(filters, R.id.views_configuration_dialog_ok);

		DtoServerFilter noTalk = filter(db, sdcard, "NoTalk");
		assertArrayEquals(new String[] { "Speech" }, noTalk.getFilterlistArr());
		assertTrue(noTalk.getShowBool());
		// With include chosen, the stored getExcludeIncludeBool is false.
		assertFalse(noTalk.getExcludeIncludeBool());

		// deleting "All" resets it: deleted and made anew
		AppTestSupport.click(activity, R.id.server_detail_genrefilter);
		filters = ShadowDialog.getLatestDialog();
		((Spinner) filters.findViewById(R.id.views_configuration_dialog_filterlist)).setSelection(0);
		AppTestSupport.click(filters, R.id.views_configuration_dialog_delete);
		AppTestSupport.click(ShadowDialog.getLatestDialog(), R.id.confirm_ok);
		// Cancel only closes the dialog; the deletion was already confirmed.
		AppTestSupport.click(filters, R.id.views_configuration_dialog_cancel);
		// A changed id shows "All" was deleted and created again.
		assertNotEquals(allId, filter(db, sdcard, "All").getId());

		for (int i = 0; i < 2; i++) { // closes the details, then Sources
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AppTestSupport.idleFor(500);
		}
		AppTestSupport.click(activity, R.id.home_playlist);
		ListView library = AppTestSupport.view(activity, R.id.playlist_sourcelist);
		// The Library lists one row for each filter of the source, both named "sdcard-" plus the
		// filter's name.
		AppTestSupport.idleUntil("the library's filters", 5, () -> library.getAdapter().getCount() == 2);
		assertEquals(0, AppTestSupport.rowOf(library, R.id.playlist_songlist_item_title, "sdcard-All"));
		assertEquals(1, AppTestSupport.rowOf(library, R.id.playlist_songlist_item_title, "sdcard-NoTalk"));
	}

	private static DtoServerFilter filter(DbUtility db, DtoServer server, String name) {
		List<DtoServerFilter> filters = db.getServerFilterDao().selectByServerId(server.getId());
		// get() throws when no filter has the name, which fails the test.
		return filters.stream().filter(f -> name.equals(f.getFiltername())).findFirst().get();
	}
}
