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
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** J25: "update" on the local storage turns the MP3 files of its folders (default MP3,Music) into songs with their tags. */
@RunWith(RobolectricTestRunner.class)
public class SourcesLocalSyncTest {

	@Test
	public void updateReadsTheTagsOfTheMp3Files() throws Exception {
		File storage = Environment.getExternalStorageDirectory();
		AppTestSupport.mp3Files(storage);
		GarsatorUPnPPlayer activity = AppTestSupport.start(false);
		AppTestSupport.openSource(activity, "sdcard");

		AppTestSupport.click(activity, R.id.server_detail_sync);
		TextView state = AppTestSupport.view(activity, R.id.server_detail_syncstate);
		AppTestSupport.idleUntil("the update's end", 20, () -> state.getText().toString().startsWith("Updated "));

		DbUtility db = GarsatorUPnPPlayerApplication.getInstance().getDbUtility();
		DtoServer sdcard = db.getServerDao().selectByServerType(ServerType.LOCAL_STORAGE);
		assertEquals("Syncronization completed with 4 songs", sdcard.getMessage());
		List<DtoSong> songs = db.getSongDao().selectAll();
		assertEquals(4, songs.size());
		DtoSong song = songs.stream().filter(s -> "Loud Road".equals(s.getTitle())).findFirst().get();
		assertEquals("The Testers", song.getArtist());
		assertEquals("Highway", song.getAlbum());
		assertEquals("Rock", song.getGenre());
		assertEquals(1, song.getTrackNr());
		assertEquals("2010", song.getDate());
		assertEquals(sdcard.getId(), song.getServerId());
		assertEquals("file", song.getSongURL().getProtocol());
		assertEquals(new File(storage, "Music/All/03.mp3").getPath(), song.getSongURL().getPath());
	}
}
