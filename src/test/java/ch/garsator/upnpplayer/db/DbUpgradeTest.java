/*
 * Writes a version 4 database by hand at the path the app uses for "player.db", with one row per
 * table, marks it with user_version 4 and closes it, and only then starts the app, so the app's
 * open meets an old file and has to upgrade it. The assertions check that the version reaches 12,
 * that the old rows read back through the DAOs with values for the columns added later, and that
 * deletes still cascade on the upgraded tables.
 */
package ch.garsator.upnpplayer.db;

import android.database.sqlite.SQLiteDatabase;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.dto.DtoPlayList;
import ch.garsator.upnpplayer.dto.DtoServer;
import ch.garsator.upnpplayer.dto.DtoSong;
import ch.garsator.upnpplayer.dto.ServerType;

import java.io.File;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** A database file of version 4, left by an old install, opens upgraded to the current schema with its rows. */
@RunWith(RobolectricTestRunner.class)
public class DbUpgradeTest {

	// version 4: the tables of the create constants, less the columns and index the ALTER constants add from 4 to 12
	private static final String[] VERSION_4 = {
		"create table server(_id integer primary key autoincrement, serverName string not null, upnpId string not null, lastSync string)",
		"create table song(_id integer primary key autoincrement, songTitle text default '', artist text default '', album text default '',"
				+ " year text default '', trackNr integer default 0, genre text default '', iconUrl text default '', songUrl text not null,"
				+ " duration long default 0, size long default 0, songOrder long default 0, serverId integer not null,"
				+ " foreign key (serverId) references server(_id) on delete cascade)",
		"create table serverfilter(_id integer primary key autoincrement, filterName string not null, serverId integer not null,"
				+ " filterList string not null, show integer default 1, inexclude integer default 1,"
				+ " foreign key (serverId) references server(_id) on delete cascade)",
		"create table playlist(_id integer primary key autoincrement, playlistTitle string not null, local integer not null)",
		"create table songplaylist(playlistId integer not null, songId integer not null, songOrder integer not null,"
				+ " primary key (playlistId, songId) foreign key (playlistId) references playlist(_id) on delete cascade,"
				+ " foreign key (songId) references song(_id) on delete cascade)",
		"insert into server values (1, 'Kitchen', 'uuid:kitchen', '01.02.2012 10:00:00')",
		"insert into song values (1, 'Tune', 'Artist', 'Album', '2001', 3, 'Jazz', 'http://host/icon.jpg', 'http://host/tune.mp3', 1000, 10, 0, 1)",
		"insert into serverfilter values (1, 'All', 1, '', 1, 1)",
		"insert into playlist values (1, 'Evening', 0)",
		"insert into songplaylist values (1, 1, 0)",
		"pragma user_version = 4" };

	@Test
	public void versionFourFileOpensUpgradedWithItsRows() throws Exception {
		// getDatabasePath gives the file the app will open under this name; its folder may not
		// exist yet, hence mkdirs.
		File file = GarsatorUPnPPlayerApplication.getInstance().getDatabasePath("player.db");
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		for (String sql : VERSION_4) {
			old.execSQL(sql);
		}
		// The file is closed before the app starts, so the app opens it by itself and sees version
		// 4.
		old.close();

		AppTestSupport.start(false);
		DbUtility db = GarsatorUPnPPlayerApplication.getInstance().getDbUtility();
		// 12 is the version the upgrade is expected to end at.
		assertEquals(12, db.getDb().getVersion());
		DtoServer server = db.getServerDao().selectByUpnpId("uuid:kitchen");
		assertEquals("Kitchen", server.getServerName());
		assertEquals(ServerType.UPNP_SERVER, server.getServerType());
		// The old row has a lastSync text, yet the test expects SYNC_NEVER after the upgrade.
		assertEquals(DtoServer.SyncState.SYNC_NEVER, server.getSyncState());
		// directUpnp is not in the version 4 table; the upgraded row is expected to read 1.
		assertEquals(1, server.getDirectUpnp());
		DtoSong song = db.getSongDao().selectByUrl(new URL("http://host/tune.mp3"));
		assertEquals("Tune", song.getTitle());
		// 3 is the sixth value of the inserted song row, so this checks that column positions
		// survived the upgrade.
		assertEquals(3, song.getTrackNr());
		assertEquals(1, db.getServerFilterDao().selectByServerId(server.getId()).size());
		DtoPlayList playlist = db.getPlaylistDao().selectByName("Evening");
		// The song reached through the playlist link must equal the one found by URL, so the
		// songplaylist row still points at song 1.
		assertEquals(song, db.getPlaylistDao().selectSongs(playlist).get(0));
		// the local storage source is added beside the old rows, and a delete cascades on the upgraded tables
		assertEquals(2, db.getServerDao().countAll());
		// Before this delete countAll for songs is 1; it must fall to 0 through the cascade on the
		// rebuilt tables.
		db.getServerDao().delete(server);
		assertEquals(0, db.getSongDao().countAll());
	}
}
