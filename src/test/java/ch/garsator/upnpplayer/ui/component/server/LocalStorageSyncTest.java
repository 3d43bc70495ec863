package ch.garsator.upnpplayer.ui.component.server;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;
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
import static org.junit.Assert.assertTrue;

/** Sources: the sdcard source, whose path names the Music folder, is updated; its tagged MP3s are stored, a broken one skipped. */
@RunWith(RobolectricTestRunner.class)
public class LocalStorageSyncTest {

	@Test
	public void updateStoresTheTaggedFiles() throws Exception {
		// made beside the source's folders, outside its path
		File made = new File(Environment.getExternalStorageDirectory(), "made");
		assertEquals(0, new ProcessBuilder("bash", "stubs/mediaserver.sh", "mp3", made.getPath()).inheritIO().start().waitFor());
		File music = new File(Environment.getExternalStorageDirectory(), "Music");
		music.mkdirs();
		Files.copy(new File(made, "Music/All/01.mp3").toPath(), new File(music, "01.mp3").toPath());
		Files.copy(new File(made, "Music/All/03.mp3").toPath(), new File(music, "03.mp3").toPath());
		Files.write(new File(music, "broken.mp3").toPath(), "no audio here".getBytes());

		GarsatorUPnPPlayer activity = AppTestSupport.start(false);
		AppTestSupport.click(activity, R.id.home_server);
		ListView list = AppTestSupport.view(activity, R.id.server_list);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0));
		AppTestSupport.idleUntil("the source's details", 5,
				() -> AppTestSupport.view(activity, R.id.server_details).getVisibility() == View.VISIBLE);
		assertEquals("sdcard", ((TextView) AppTestSupport.view(activity, R.id.server_detail_title)).getText().toString());
		AppTestSupport.click(activity, R.id.server_detail_sync);

		DbUtility db = GarsatorUPnPPlayerApplication.getInstance().getDbUtility();
		AppTestSupport.idleUntil("the update's end", 30, () -> db.getServerDao().selectByServerType(ServerType.LOCAL_STORAGE)
				.getSyncState() == DtoServer.SyncState.SYNC_OK);
		DtoServer server = db.getServerDao().selectByServerType(ServerType.LOCAL_STORAGE);
		List<DtoSong> songs = db.getSongDao().getDtoFiller().fill(db.getSongDao().getCursorSongSelectByServer(server.getId()));
		songs.sort(Comparator.comparing(DtoSong::getTitle));
		assertEquals(2, songs.size());
		assertSong(songs.get(0), "First Light|Anna Example|Morning|2001|1|Jazz", new File(music, "01.mp3"));
		assertSong(songs.get(1), "Loud Road|The Testers|Highway|2010|1|Rock", new File(music, "03.mp3"));
		AppTestSupport.idleUntil("the update shown", 5,
				() -> AppTestSupport.view(activity, R.id.server_detail_updating).getVisibility() == View.GONE);
	}

	private static void assertSong(DtoSong song, String tags, File file) throws Exception {
		assertEquals(tags, String.join("|", song.getTitle(), song.getArtist(), song.getAlbum(), song.getDate(),
				String.valueOf(song.getTrackNr()), song.getGenre()));
		assertEquals("file", song.getSongURL().getProtocol());
		assertEquals(file, new File(song.getSongURL().toURI()));
	}
}
