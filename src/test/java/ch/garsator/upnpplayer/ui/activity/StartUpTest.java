/*
 * Checks that no database exists before the first start. Starting the app creates it with a
 * local-storage source named sdcard whose song path is MP3,Music, and shows the first-start screen
 * instead of Home. A second start, with the database in place, shows Home instead.
 */
package ch.garsator.upnpplayer.ui.activity;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayer;
import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.dto.DtoServer;
import ch.garsator.upnpplayer.dto.ServerType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The first start creates the database with the local-storage source and shows the first-start screen. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

	@Test
	public void firstStartCreatesTheDatabaseLaterStartsShowHome() {
		GarsatorUPnPPlayerApplication app = GarsatorUPnPPlayerApplication.getInstance();
		// The test relies on a fresh Robolectric file system, in which no database file exists
		// yet.
		assertTrue(!app.getDatabasePath("player.db").exists());
		GarsatorUPnPPlayer first = AppTestSupport.start(true);
		assertTrue(app.getDatabasePath("player.db").exists());
		DtoServer sdcard = app.getDbUtility().getServerDao().selectByServerType(ServerType.LOCAL_STORAGE);
		assertEquals("sdcard", sdcard.getServerName());
		assertEquals("MP3,Music", sdcard.getPathToAllSongs());
		assertNotNull(first.findViewById(R.id.firststart_automatic_btn));
		assertNull(first.findViewById(R.id.home_player));

		// Starting again with the same argument now finds the database, so Home is shown.
		GarsatorUPnPPlayer later = AppTestSupport.start(true);
		assertNotNull(later.findViewById(R.id.home_player));
		assertNull(later.findViewById(R.id.firststart_automatic_btn));
	}
}
