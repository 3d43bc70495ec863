/*
 * Checks that the UPnP server is only stored once its details are opened, that its music path is
 * found automatically, and that a name typed in the details is kept when they are closed with
 * their back button. The details then reopen from the list row's own button and close with the
 * Back key. Last, it opens the local storage's details and checks that the server leaving and
 * coming back through a refresh does not change the path shown.
 */
package ch.garsator.upnpplayer.ui.component.server;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayer;
import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.db.dao.ServerDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A server's details store it, find its music path, and keep a changed name when closed. */
@RunWith(RobolectricTestRunner.class)
public class SourceDetailsTest {

	@Test
	public void detailsStoreTheServerAndKeepItsNewName() throws Exception {
		final GarsatorUPnPPlayer activity = AppTestSupport.start(false);
		final ListView list = AppTestSupport.sourcesWithServer(activity);
		String upnpId = GarsatorUPnPPlayerApplication.getInstance().getUpnpService().getMediaServerList().get(0).getServerId();
		ServerDao servers = GarsatorUPnPPlayerApplication.getInstance().getDbUtility().getServerDao();
		// Before its details are opened, the discovered server has no database entry.
		assertEquals(null, servers.selectByUpnpId(upnpId));

		// Row 1 is the UPnP server and row 0 the local storage; opening the details stores the
		// server with its UPnP name.
		AppTestSupport.openDetails(activity, list, 1);
		final View details = AppTestSupport.view(activity, R.id.server_details);
		assertEquals("UPnP Player Test Server", servers.selectByUpnpId(upnpId).getDisplayName());
		assertEquals("UPnP Player Test Server", ((TextView) AppTestSupport.view(activity, R.id.server_detail_title)).getText().toString());
		final TextView path = AppTestSupport.view(activity, R.id.server_detail_path);
		// The path is found asynchronously and shows Music/All/ with an "(Auto found)" note on a
		// second line.
		AppTestSupport.idleUntil("the path found", 20, () -> path.getText().toString().equals("Music/All/\n(Auto found)"));

		((EditText) AppTestSupport.view(activity, R.id.server_detail_displayname)).setText("Living room");
		// Closing the details with their back button saves the typed name, which then shows in row
		// 1 of the list.
		AppTestSupport.click(activity, R.id.server_detail_back);
		AppTestSupport.idleUntil("the list", 5, () -> AppTestSupport.view(activity, R.id.server_overview).getVisibility() == View.VISIBLE
				&& AppTestSupport.rowOf(list, "Living room") == 1);
		assertEquals(View.GONE, details.getVisibility());
		assertEquals("Living room", servers.selectByUpnpId(upnpId).getDisplayName());

		// the row's own button opens the details again, the Back key closes them
		assertTrue(list.getAdapter().getView(1, null, list).findViewById(R.id.server_detail).performClick());
		AppTestSupport.idleUntil("the details again", 5, () -> details.getVisibility() == View.VISIBLE);
		// onKeyDown returns true because the open details handle the Back key themselves.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AppTestSupport.idleUntil("the list again", 5, () -> details.getVisibility() == View.GONE
				&& AppTestSupport.view(activity, R.id.server_overview).getVisibility() == View.VISIBLE);

		// the server leaving and coming back leaves the details of the local storage as they are
		AppTestSupport.openDetails(activity, list, 0);
		// Records the local storage path shown before the refresh, so any later change shows up.
		String localPath = path.getText().toString();
		GarsatorUPnPPlayerApplication.getInstance().getUpnpService().startRefreshMediaServerList();
		AppTestSupport.idleUntil("the server again", 20,
				() -> !GarsatorUPnPPlayerApplication.getInstance().getUpnpService().getMediaServerList().isEmpty());
		// Idling for 500 more gives any late update caused by the server's return time to reach
		// the path label before it is compared.
		AppTestSupport.idleFor(500);
		assertEquals(localPath, path.getText().toString());
	}
}
