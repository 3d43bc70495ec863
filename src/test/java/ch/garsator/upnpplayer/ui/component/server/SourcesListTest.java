/*
 * Checks the Sources list: before Wi-Fi it holds only the local "sdcard" row, marked not
 * synchronised. After Wi-Fi connects, the test server appears as a second row labelled as a new
 * source, and removing all remote devices from the UPnP registry takes that row away again.
 */
package ch.garsator.upnpplayer.ui.component.server;

import android.view.View;
import android.widget.ListView;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayer;
import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Sources lists the local storage and each server found, and follows servers that appear or go. */
@RunWith(RobolectricTestRunner.class)
public class SourcesListTest {

	@Test
	public void listsLocalStorageAndTheServersFound() throws Exception {
		GarsatorUPnPPlayer activity = AppTestSupport.start(false);
		AppTestSupport.click(activity, R.id.home_server);
		final ListView list = AppTestSupport.view(activity, R.id.server_list);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(1, list.getAdapter().getCount());
		// The row helper joins the row's texts with " | ".
		assertTrue(AppTestSupport.row(list, 0), AppTestSupport.row(list, 0).startsWith("sdcard | Not synchronized"));

		AppTestSupport.connectWifi();
		// Connecting Wi-Fi lets the test server be found, which adds its row.
		AppTestSupport.idleUntil("the server's row", 20, () -> list.getAdapter().getCount() == 2);
		assertEquals("UPnP Player Test Server | New source | Details", AppTestSupport.row(list, 1));

		// the server leaves the network
		GarsatorUPnPPlayerApplication.getInstance().getUpnpService().getRegistry().removeAllRemoteDevices();
		// Clearing the registry stands for the server leaving; the list must follow it.
		AppTestSupport.idleUntil("the server's row gone", 5, () -> list.getAdapter().getCount() == 1);
	}
}
