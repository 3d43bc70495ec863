/*
 * Sets up the database entry for the local storage server and gives the app's base directory on
 * external storage.
 */
package ch.garsator.upnpplayer.util;

import android.os.Environment;

import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.dto.DtoServer;
import ch.garsator.upnpplayer.dto.ServerType;

import java.io.File;

public final class LocalStorageUtils {

	/**
	 * Resolved once at class load, under the external storage directory as it was then.
	 */
	private static final File _garsatorSDCardBaseDir = new File(
			Environment.getExternalStorageDirectory(), "garsatorPlayer/");

	private LocalStorageUtils() {
	}

	/**
	 * Creates a local storage entry for this app, if none is already present.
	 * 
	 * 
	 */
	public static void createLocalStorageEntry() {
		DtoServer sdcard = GarsatorUPnPPlayerApplication.getInstance()
				.getDbUtility().getServerDao()
				.selectByServerType(ServerType.LOCAL_STORAGE);
		// Checking first keeps repeated calls from saving a second local storage server.
		if (sdcard == null) {
			DtoServer sdCardServer = new DtoServer();
			sdCardServer.setName("sdcard");
			sdCardServer.setDisplayName("sdcard");
			sdCardServer.setUpnpId("");
			sdCardServer.setServerType(ServerType.LOCAL_STORAGE);
			// A comma-separated folder list, in the same form that getFoldersWithMP3file returns.
			sdCardServer.setPathToAllSongs("MP3,Music"); // we use MP3,Music as
															// default directory
															// for local
															// storage.
			GarsatorUPnPPlayerApplication.getInstance().getDbUtility()
					.getServerDao().save(sdCardServer);
		}
	}

	public static File getGarsatorSDCardBaseDir() {
		return _garsatorSDCardBaseDir;
	}
}
