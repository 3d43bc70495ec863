/*
 * Checks that a server source whose path was set blank cannot be synchronised. The path is blanked
 * by pressing OK at the root of the folder dialog. Clicking sync must then only raise a toast: the
 * detail info stays "Online", the stored sync state stays SYNC_NEVER and no song is stored.
 */
package ch.garsator.upnpplayer.ui.component.server;

import android.widget.TextView;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayer;
import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.dto.DtoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** "update" on a source whose path is blank says so and starts nothing. */
@RunWith(RobolectricTestRunner.class)
public class SourceUpdateWithoutPathTest {

	@Test
	public void updateWithoutPathIsRefused() throws Exception {
		GarsatorUPnPPlayer activity = AppTestSupport.start(false);
		AppTestSupport.openDetails(activity, AppTestSupport.sourcesWithServer(activity), 1);
		final TextView path = AppTestSupport.view(activity, R.id.server_detail_path);
		// The automatic path is awaited first, so the later manual choice replaces a found path.
		AppTestSupport.idleUntil("the path found", 20, () -> path.getText().toString().endsWith("(Auto found)"));

		// OK in the folder dialog at the root, no folder chosen
		AppTestSupport.click(activity, R.id.server_detail_manualpath);
		// OK with no folder chosen stores an empty path, shown as just a line break and the label.
		ShadowDialog.getLatestDialog().findViewById(R.id.upnp_browse_ok).performClick();
		AppTestSupport.idleUntil("the blank path", 5, () -> path.getText().toString().equals("\n(Manually configured)"));

		AppTestSupport.click(activity, R.id.server_detail_sync);
		assertEquals("Set a path before synchronizing.", ShadowToast.getTextOfLatestToast());
		// Idling lets any work posted by the click run before the checks that nothing changed.
		AppTestSupport.idleFor(1000);
		assertEquals("Online", ((TextView) AppTestSupport.view(activity, R.id.server_detail_info)).getText().toString());
		String upnpId = GarsatorUPnPPlayerApplication.getInstance().getUpnpService().getMediaServerList().get(0).getServerId();
		// SYNC_NEVER shows no update was started or recorded for this server.
		assertEquals(DtoServer.SyncState.SYNC_NEVER, GarsatorUPnPPlayerApplication.getInstance().getDbUtility().getServerDao()
				.selectByUpnpId(upnpId).getSyncState());
		assertEquals(0, GarsatorUPnPPlayerApplication.getInstance().getDbUtility().getSongDao().countAll());
	}
}
