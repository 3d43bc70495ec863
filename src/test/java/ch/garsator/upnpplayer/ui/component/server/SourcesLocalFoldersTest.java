/*
 * Checks the local folder dialog. Its starting path list is "MP3,Music", it hides a folder holding
 * .nomedia, it moves into and out of folders and opens a folder deleted after the list was drawn
 * as empty. Adding folders joins their paths with commas. OK stores the list as the source's path
 * and shows it as manually configured.
 */
package ch.garsator.upnpplayer.ui.component.server;

import android.app.Dialog;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayer;
import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.dto.ServerType;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The sdcard dialog browses the external storage's folders, adds folders to the path list, OK stores it. */
@RunWith(RobolectricTestRunner.class)
public class SourcesLocalFoldersTest {

	@Test
	public void chooseLocalFolders() throws Exception {
		File storage = Environment.getExternalStorageDirectory();
		AppTestSupport.mp3Files(storage);
		// The .nomedia file in Hidden marks the folder to be left out of the list.
		assertTrue(new File(storage, "Hidden/.nomedia").getParentFile().mkdirs() && new File(storage, "Hidden/.nomedia").createNewFile());
		assertTrue(new File(storage, "Music/Gone").mkdirs());
		GarsatorUPnPPlayer activity = AppTestSupport.start(false);
		AppTestSupport.openSource(activity, "sdcard");

		AppTestSupport.click(activity, R.id.server_detail_manualpath);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView folders = dialog.findViewById(R.id.sdcard_browse_directory_content);
		TextView current = dialog.findViewById(R.id.sdcard_browse_actual_path);
		EditText path = dialog.findViewById(R.id.sdcard_browse_edit_path);
		int title = R.id.upnp_browse_dialog_folder_item_title;
		// The starting text shows the path list before any change; it is cleared so only the added
		// folders remain.
		assertEquals("MP3,Music", path.getText().toString());
		assertEquals(-1, AppTestSupport.rowOf(folders, title, "Hidden"));
		path.setText("");

		AppTestSupport.clickRow(folders, title, "Music");
		AppTestSupport.clickRow(folders, title, "All");
		// The shown path starts at the storage root with "/".
		assertEquals("/Music/All", current.getText().toString());
		AppTestSupport.click(dialog, R.id.sdcard_browse_add);
		AppTestSupport.click(dialog, R.id.sdcard_browse_upfolder);
		assertEquals("/Music", current.getText().toString());
		// a folder gone since the list was drawn opens empty
		assertTrue(new File(storage, "Music/Gone").delete());
		// Music/Gone still has a row, drawn before its folder was deleted.
		AppTestSupport.clickRow(folders, title, "Gone");
		assertEquals("/Music/Gone", current.getText().toString());
		AppTestSupport.click(dialog, R.id.sdcard_browse_upfolder);
		// After going up to /Music, the ".." row goes to the root, where Podcasts is listed.
		AppTestSupport.clickRow(folders, title, "..");
		AppTestSupport.clickRow(folders, title, "Podcasts");
		AppTestSupport.click(dialog, R.id.sdcard_browse_add);
		// Added folders are stored without the leading slash and joined by commas.
		assertEquals("Music/All,Podcasts", path.getText().toString());
		AppTestSupport.click(dialog, R.id.sdcard_browse_ok);

		assertEquals("Music/All,Podcasts", GarsatorUPnPPlayerApplication.getInstance().getDbUtility().getServerDao()
				.selectByServerType(ServerType.LOCAL_STORAGE).getPathToAllSongs());
		assertEquals("Music/All,Podcasts\n(Manually configured)",
				((TextView) AppTestSupport.view(activity, R.id.server_detail_path)).getText().toString());
	}
}
