/*
 * Puts MP3 files on external storage through the helper, adds a Pictures folder and chooses the
 * automatic first start. The app shows the intro tour and stores the folders it found as the local
 * source's comma-separated path. The test waits until five songs are counted for that source. It
 * then compares the path as a set, so folder order does not matter.
 */
package ch.garsator.upnpplayer.ui.component;

import android.os.Environment;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayer;
import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.db.DbUtility;
import ch.garsator.upnpplayer.dto.DtoServer;
import ch.garsator.upnpplayer.dto.ServerType;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** First start, "automatic": the folders of external storage holding MP3 files become the local source's path and are synchronised. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartAutomaticTest {

	@Test
	public void automaticStoresTheMp3FoldersSynchronisesAndShowsTheTour() throws Exception {
		File storage = Environment.getExternalStorageDirectory();
		AppTestSupport.mp3Files(storage);
		// Pictures holds no MP3 files, so it must stay out of the stored path.
		new File(storage, "Pictures").mkdirs();
		GarsatorUPnPPlayer a = AppTestSupport.start(true);
		AppTestSupport.click(a, R.id.firststart_automatic_btn);
		assertNotNull(a.findViewById(R.id.intro_next));

		final DbUtility db = GarsatorUPnPPlayerApplication.getInstance().getDbUtility();
		// Synchronising goes on after the tour is shown, so the song count is polled with the
		// helper, with a limit of 60.
		AppTestSupport.idleUntil("the local songs", 60, () -> db.getSongDao().countAllSongs(sdcard(db)) == 5);
		assertEquals(new HashSet<>(Arrays.asList("Music", "Podcasts")),
				new HashSet<>(Arrays.asList(sdcard(db).getPathToAllSongs().split(","))));
		assertNotNull(a.findViewById(R.id.intro_next));
	}

	/**
	 * Reads the local source anew on each call, so the latest stored path and count are seen.
	 */
	private static DtoServer sdcard(DbUtility db) {
		return db.getServerDao().selectByServerType(ServerType.LOCAL_STORAGE);
	}
}
