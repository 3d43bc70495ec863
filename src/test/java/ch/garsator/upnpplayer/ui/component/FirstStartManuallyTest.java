/*
 * Chooses the manual first start, which opens a folder dialog whose path field starts at
 * MP3,Music. The test finds the Podcasts row in the folder list, clicks it, presses Add to append
 * it to the path, then presses OK. OK saves the path and shows the intro tour. Finally the test
 * waits for the local source to hold five songs and checks that the stored path matches what the
 * dialog showed.
 */
package ch.garsator.upnpplayer.ui.component;

import android.app.Dialog;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayer;
import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.db.DbUtility;
import ch.garsator.upnpplayer.dto.DtoServer;
import ch.garsator.upnpplayer.dto.ServerType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** First start, "manually": the folder dialog adds the chosen folder to the local source's path, which is then synchronised. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartManuallyTest {

	@Test
	public void manuallyChosenFolderIsStoredAndSynchronised() throws Exception {
		AppTestSupport.mp3Files(Environment.getExternalStorageDirectory());
		GarsatorUPnPPlayer a = AppTestSupport.start(true);
		AppTestSupport.click(a, R.id.firststart_manually_btn);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText path = dialog.findViewById(R.id.sdcard_browse_edit_path);
		assertEquals("MP3,Music", path.getText().toString());

		ListView folders = dialog.findViewById(R.id.sdcard_browse_directory_content);
		// Stays -1 if no row reads Podcasts, and the assertion after the loop then fails.
		int podcasts = -1;
		for (int i = 0; i < folders.getCount(); i++) {
			// Each row is built from the adapter so its title can be read without the list being
			// laid out.
			TextView row = folders.getAdapter().getView(i, null, folders).findViewById(R.id.upnp_browse_dialog_folder_item_title);
			if ("Podcasts".equals(row.getText().toString())) {
				podcasts = i;
			}
		}
		assertTrue(podcasts >= 0);
		// The row must be selected before Add, which appends that folder to the comma-separated
		// path, e.g. MP3,Music becomes MP3,Music,Podcasts.
		folders.performItemClick(folders.getAdapter().getView(podcasts, null, folders), podcasts, podcasts);
		ShadowLooper.idleMainLooper();
		assertTrue(dialog.findViewById(R.id.sdcard_browse_add).performClick());
		assertEquals("MP3,Music,Podcasts", path.getText().toString());
		assertTrue(dialog.findViewById(R.id.sdcard_browse_ok).performClick());
		ShadowLooper.idleMainLooper();
		assertNotNull(a.findViewById(R.id.intro_next));

		final DbUtility db = GarsatorUPnPPlayerApplication.getInstance().getDbUtility();
		// Synchronising finishes later, so the count is polled with a limit of 60.
		AppTestSupport.idleUntil("the local songs", 60, () -> db.getSongDao().countAllSongs(sdcard(db)) == 5);
		assertEquals("MP3,Music,Podcasts", sdcard(db).getPathToAllSongs());
	}

	private static DtoServer sdcard(DbUtility db) {
		return db.getServerDao().selectByServerType(ServerType.LOCAL_STORAGE);
	}
}
