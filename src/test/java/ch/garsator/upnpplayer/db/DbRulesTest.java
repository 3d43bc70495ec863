/*
 * Checks, through the app's DAOs, rules the database is expected to keep: a saved server gets
 * exactly one filter, named "All"; adding the same song to a playlist twice leaves one link; and
 * deleting the server removes its songs, its filters and the playlist links to those songs. The
 * single test runs these steps in order on one database, so each assertion depends on the rows the
 * earlier steps left.
 */
package ch.garsator.upnpplayer.db;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.db.dao.PlaylistDao;
import ch.garsator.upnpplayer.db.dao.SongDao;
import ch.garsator.upnpplayer.dto.DtoPlayList;
import ch.garsator.upnpplayer.dto.DtoServer;
import ch.garsator.upnpplayer.dto.DtoServerFilter;
import ch.garsator.upnpplayer.dto.DtoSong;
import ch.garsator.upnpplayer.dto.ServerType;

import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The rules the schema keeps for the DAOs: a new server's "All" filter, one link per song and playlist, cascades. */
@RunWith(RobolectricTestRunner.class)
public class DbRulesTest {

	@Test
	public void daosKeepTheSchemaRules() throws Exception {
		// The app is started before the DbUtility is taken from the application instance.
		AppTestSupport.start(false);
		DbUtility db = GarsatorUPnPPlayerApplication.getInstance().getDbUtility();

		DtoServer server = new DtoServer("Kitchen", "uuid:kitchen", ServerType.UPNP_SERVER);
		// save is expected to give the server its id, which the filter lookup and the song's
		// server column then use.
		db.getServerDao().save(server);
		List<DtoServerFilter> filters = db.getServerFilterDao().selectByServerId(server.getId());
		assertEquals(1, filters.size());
		assertEquals("All", filters.get(0).getFiltername());

		SongDao songs = db.getSongDao();
		// The id -1 is passed for a song not yet saved; song.getId() is read after save for the
		// playlist links.
		DtoSong song = new DtoSong(-1, "Tune", "Artist", "Album", "2001", 1, "Jazz", new URL("http://host/icon.jpg"),
				new URL("http://host/tune.mp3"), 1000, 10, server.getId(), 0, 1);
		songs.save(song);
		PlaylistDao playlists = db.getPlaylistDao();
		DtoPlayList playlist = new DtoPlayList(-1, "Evening", 0);
		playlists.save(playlist);
		playlists.addSong(playlist, song.getId(), 0);
		// Same song id again, with order 1 instead of 0: the test expects one link, not two.
		playlists.addSong(playlist, song.getId(), 1);
		assertEquals(1, playlists.selectSongs(playlist).size());

		// Everything asserted below rests on this one delete cascading to songs, filters and,
		// through the songs, to playlist links.
		db.getServerDao().delete(server);
		assertEquals(0, songs.countAllSongs(server));
		assertEquals(0, db.getServerFilterDao().selectByServerId(server.getId()).size());
		assertEquals(0, playlists.selectSongs(playlist).size());
	}
}
