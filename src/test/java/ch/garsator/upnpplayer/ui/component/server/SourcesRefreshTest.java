package ch.garsator.upnpplayer.ui.component.server;

import android.widget.ListView;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayer;
import ch.garsator.upnpplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The refresh button drops the servers known, searches again and lists the servers answering. */
@RunWith(RobolectricTestRunner.class)
public class SourcesRefreshTest {

	@Test
	public void refreshSearchesAgain() throws Exception {
		GarsatorUPnPPlayer activity = AppTestSupport.start(false);
		final ListView list = AppTestSupport.sourcesWithServer(activity);

		// the answers to the new search reach the list through the main looper, not yet run here
		assertTrue(AppTestSupport.view(activity, R.id.server_refresh).performClick());
		assertEquals(1, list.getAdapter().getCount());
		AppTestSupport.idleUntil("the server's row again", 20,
				() -> AppTestSupport.rowOf(list, "UPnP Player Test Server") == 1);
	}
}
