/*
 * Drives export and import of the database through the options menu and its confirm dialog. An
 * import before any export fails; the export writes garsatorPlayer/player-export.db on external
 * storage; a playlist deleted after the export comes back after the import. The steps must run in
 * this order, since each depends on the file or rows the previous one left.
 */
package ch.garsator.upnpplayer.ui.activity;

import android.os.Environment;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayer;
import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.db.dao.PlaylistDao;
import ch.garsator.upnpplayer.dto.DtoPlayList;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Export and import of the database through the options menu; the import brings back a deleted row. */
@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {

	@Test
	public void importWithoutCopyFailsExportThenImportBringsTheCopyBack() {
		GarsatorUPnPPlayer activity = AppTestSupport.start(false);
		PlaylistDao playlists = GarsatorUPnPPlayerApplication.getInstance().getDbUtility().getPlaylistDao();
		DtoPlayList playlist = new DtoPlayList(-1, "Evening", 0);
		playlists.save(playlist);
		// Menu item 5 is the import; no export file has been written yet, so the failure toast is
		// expected.
		menu(activity, 5, R.string.confirm_dilaog_import_db_from_sdcard);
		assertEquals("Import failed.", ShadowToast.getTextOfLatestToast());

		menu(activity, 4, R.string.confirm_dilaog_export_db_to_sdcard);
		assertEquals("Export successful. You now have a copy of the db on your sdcard!", ShadowToast.getTextOfLatestToast());
		// The copy is looked for relative to external storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "garsatorPlayer/player-export.db").isFile());

		// Deleted after the export, so the copy still holds the row.
		playlists.delete(playlist);
		assertEquals(0, playlists.countAll());

		menu(activity, 5, R.string.confirm_dilaog_import_db_from_sdcard);
		assertEquals("Import successful. Please restart the application!", ShadowToast.getTextOfLatestToast());
		// Compared with the saved object, id included.
		assertEquals(playlist, playlists.selectByName("Evening"));
	}

	/** Picks the options-menu item and confirms its question. */
	private static void menu(GarsatorUPnPPlayer activity, int item, int question) {
		// clickMenuItem returns true only when the activity handled the item.
		assertTrue(shadowOf(activity).clickMenuItem(item));
		// The dialog is found by the question shown in confirm_info; performClick returns true
		// only when a click listener is set on confirm_ok.
		assertTrue(AppTestSupport.dialog(R.id.confirm_info, activity.getString(question)).findViewById(R.id.confirm_ok).performClick());
	}
}
