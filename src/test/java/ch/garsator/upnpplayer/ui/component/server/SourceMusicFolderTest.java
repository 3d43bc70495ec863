/*
 * Waits for the UPnP server's music path to be found automatically, then opens the manual folder
 * dialog and browses it. Entering Music, going back up and entering Music and All again checks the
 * up row and the path built from the chosen folders. OK must close the dialog, mark the path as
 * manually configured and store it for that server in the database.
 */
package ch.garsator.upnpplayer.ui.component.server;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayer;
import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The folder dialog browses the server's folders, and OK stores the chosen one as the source's path. */
@RunWith(RobolectricTestRunner.class)
public class SourceMusicFolderTest {

	@Test
	public void browsesFoldersAndStoresTheChosenPath() throws Exception {
		GarsatorUPnPPlayer activity = AppTestSupport.start(false);
		AppTestSupport.openDetails(activity, AppTestSupport.sourcesWithServer(activity), 1);
		final TextView path = AppTestSupport.view(activity, R.id.server_detail_path);
		// The manual dialog is only opened once the automatic search has set a path.
		AppTestSupport.idleUntil("the path found", 20, () -> path.getText().toString().endsWith("(Auto found)"));

		AppTestSupport.click(activity, R.id.server_detail_manualpath);
		Dialog dialog = ShadowDialog.getLatestDialog();
		final ListView folders = (ListView) dialog.findViewById(R.id.upnp_browse_directory_content);
		final TextView chosen = (TextView) dialog.findViewById(R.id.upnp_browse_selected_path);
		enter(folders, chosen, "Music");
		// Inside a folder, row 0 is the ".../" entry that leads one level up.
		assertEquals(".../", AppTestSupport.row(folders, 0));
		enter(folders, chosen, ".../");
		// Going up from Music reaches the top, where the chosen path is empty.
		assertEquals("", chosen.getText().toString());
		enter(folders, chosen, "Music");
		enter(folders, chosen, "All");
		// The chosen path adds each entered folder with a trailing slash, so Music then All gives
		// "Music/All/".
		assertEquals("Music/All/", chosen.getText().toString());

		// OK closes the dialog and makes the chosen path the source's path.
		dialog.findViewById(R.id.upnp_browse_ok).performClick();
		assertFalse(dialog.isShowing());
		AppTestSupport.idleUntil("the path chosen", 5, () -> path.getText().toString().equals("Music/All/\n(Manually configured)"));
		String upnpId = GarsatorUPnPPlayerApplication.getInstance().getUpnpService().getMediaServerList().get(0).getServerId();
		// The chosen path is stored on the server's database entry as its path to all songs.
		assertEquals("Music/All/", GarsatorUPnPPlayerApplication.getInstance().getDbUtility().getServerDao()
				.selectByUpnpId(upnpId).getPathToAllSongs());
	}

	/** Waits for the folder in the dialog's list, clicks it and waits for the chosen path to change. */
	private static void enter(final ListView folders, final TextView chosen, final String folder) throws Exception {
		AppTestSupport.idleUntil(folder, 10, () -> AppTestSupport.rowOf(folders, folder) >= 0);
		// The text before the click is kept so the wait can tell the click took effect; a click
		// that left the chosen path unchanged would make that wait time out.
		final String before = chosen.getText().toString();
		AppTestSupport.clickRow(folders, AppTestSupport.rowOf(folders, folder));
		AppTestSupport.idleUntil("the folders in " + folder, 10, () -> !chosen.getText().toString().equals(before));
	}
}
