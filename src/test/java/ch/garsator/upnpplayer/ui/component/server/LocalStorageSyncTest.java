/*
 * Writes the test MP3s and a fake broken.mp3 to external storage, opens the sdcard source's
 * details and starts its update from there. Once the sync state text reports the update, it reads
 * the local-storage server and its songs from the database. It checks the success state and
 * message, the song count, and for two songs the full tag values and the file URL.
 */
package ch.garsator.upnpplayer.ui.component.server;

import android.os.Environment;
import android.widget.TextView;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayer;
import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.db.DbUtility;
import ch.garsator.upnpplayer.dto.DtoServer;
import ch.garsator.upnpplayer.dto.DtoSong;
import ch.garsator.upnpplayer.dto.ServerType;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * Tag reader: the sdcard source, whose path names the Music folder, is updated from Sources; its tagged MP3s
 * are stored with their tags, a broken one is skipped, Podcasts outside the path is left out.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalStorageSyncTest {

	@Test
	public void updateStoresTheTaggedFiles() throws Exception {
		File storage = Environment.getExternalStorageDirectory();
		AppTestSupport.mp3Files(storage);
		File music = new File(storage, "Music/All");
		// broken.mp3 holds plain text, not audio, so its tags cannot be read and it must not
		// become a song.
		Files.write(new File(music, "broken.mp3").toPath(), "no audio here".getBytes());

		GarsatorUPnPPlayer activity = AppTestSupport.start(false);
		AppTestSupport.openSource(activity, "sdcard");
		AppTestSupport.click(activity, R.id.server_detail_sync);
		TextView state = AppTestSupport.view(activity, R.id.server_detail_syncstate);
		// The update runs asynchronously; its end shows as sync state text starting with "Updated
		// ".
		AppTestSupport.idleUntil("the update's end", 30, () -> state.getText().toString().startsWith("Updated "));

		DbUtility db = GarsatorUPnPPlayerApplication.getInstance().getDbUtility();
		DtoServer server = db.getServerDao().selectByServerType(ServerType.LOCAL_STORAGE);
		assertEquals(DtoServer.SyncState.SYNC_OK, server.getSyncState());
		// The count of 4 leaves out both the broken file and the Podcasts files outside the path.
		assertEquals("Syncronization completed with 4 songs", server.getMessage());
		List<DtoSong> songs = db.getSongDao().getDtoFiller().fill(db.getSongDao().getCursorSongSelectByServer(server.getId()));
		// Sorting by title fixes the order as First Light, Last Exit, Loud Road, Second Wind, so
		// index 0 is First Light and index 2 is Loud Road.
		songs.sort(Comparator.comparing(DtoSong::getTitle));
		assertEquals(4, songs.size());
		assertSong(songs.get(0), "First Light|Anna Example|Morning|2001|1|Jazz", new File(music, "01.mp3"));
		assertSong(songs.get(2), "Loud Road|The Testers|Highway|2010|1|Rock", new File(music, "03.mp3"));
	}

	/**
	 * Joins title, artist, album, date, track number and genre with "|" to compare them in one
	 * assertion, then checks the song URL is a file URL pointing at the given file.
	 */
	private static void assertSong(DtoSong song, String tags, File file) throws Exception {
		assertEquals(tags, String.join("|", song.getTitle(), song.getArtist(), song.getAlbum(), song.getDate(),
				String.valueOf(song.getTrackNr()), song.getGenre()));
		assertEquals("file", song.getSongURL().getProtocol());
		assertEquals(file, new File(song.getSongURL().toURI()));
	}
}
