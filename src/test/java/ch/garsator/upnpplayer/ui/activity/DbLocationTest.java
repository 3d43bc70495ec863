package ch.garsator.upnpplayer.ui.activity;

import android.preference.PreferenceManager;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.db.DbUtility;
import ch.garsator.upnpplayer.dto.DtoPlayList;
import ch.garsator.upnpplayer.util.LocalStorageUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The database location preference moves the database to the SD card and back, keeping its rows. */
@RunWith(RobolectricTestRunner.class)
public class DbLocationTest {

	@Test
	public void changingTheLocationKeepsTheData() throws Exception {
		GarsatorUPnPPlayerApplication app = GarsatorUPnPPlayerApplication.getInstance();
		AppTestSupport.start(false);
		DbUtility db = app.getDbUtility();
		DtoPlayList playlist = new DtoPlayList(-1, "Evening", 0);
		db.getPlaylistDao().save(playlist);
		File internal = app.getDatabasePath("player.db");
		File external = new File(LocalStorageUtils.getGarsatorSDCardBaseDir(), "player.db");

		setLocation("External");
		assertTrue(external.isFile());
		assertFalse(internal.exists());
		assertEquals(playlist, db.getPlaylistDao().selectByName("Evening"));
		db.getPlaylistDao().save(new DtoPlayList(-1, "Morning", 0));

		setLocation("Internal");
		assertTrue(internal.isFile());
		assertFalse(external.exists());
		assertEquals(2, db.getPlaylistDao().countAll());
	}

	private static void setLocation(String location) {
		PreferenceManager.getDefaultSharedPreferences(GarsatorUPnPPlayerApplication.getInstance()).edit()
				.putString("PREF_DB_STORAGE_LOCATION", location).commit();
		ShadowLooper.idleMainLooper();
	}
}
