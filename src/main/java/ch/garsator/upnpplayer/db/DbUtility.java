package ch.garsator.upnpplayer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.garsator.upnpplayer.db.dao.PlaylistDao;
import ch.garsator.upnpplayer.db.dao.ServerDao;
import ch.garsator.upnpplayer.db.dao.ServerFilterDao;
import ch.garsator.upnpplayer.db.dao.SongDao;
import ch.garsator.upnpplayer.util.FileUtils;
import ch.garsator.upnpplayer.util.LocalStorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Owns the one database connection of the process and the DAOs working on it. Changing the
 * location reopens the database in this same object, so holders of it and of its DAOs follow.
 */
public class DbUtility {

	public enum DatabaseLocation {
		INTERNAL, EXTERNAL
	}

	private static final String LOG_TAG = "DbUtility";
	private static final String DB_NAME = "player.db";
	private static final String EXPORT_NAME = "player-export.db";
	private static final int DB_VERSION = 12;

	private static DbUtility instance;

	private final Context context;
	private DatabaseLocation location;
	private SQLiteDatabase db;

	private final ServerDao serverDao = new ServerDao(this);
	private final SongDao songDao = new SongDao(this);
	private final ServerFilterDao serverFilterDao = new ServerFilterDao(this);
	private final PlaylistDao playlistDao = new PlaylistDao(this);

	private DbUtility(Context context, DatabaseLocation location) {
		this.context = context;
		this.location = location;
		open();
	}

	/**
	 * The first call opens the database at the given location; later calls return the same
	 * object and ignore the location (changeLocation moves it).
	 */
	public static synchronized DbUtility getInstance(Context context, DatabaseLocation location) {
		if (instance == null) {
			instance = new DbUtility(context, location);
		}
		return instance;
	}

	private File getDbFile(DatabaseLocation dbLocation) {
		if (dbLocation == DatabaseLocation.INTERNAL) {
			return context.getDatabasePath(DB_NAME);
		}
		return new File(LocalStorageUtils.getGarsatorSDCardBaseDir(), DB_NAME);
	}

	private File getExportFile() {
		return new File(LocalStorageUtils.getGarsatorSDCardBaseDir(), EXPORT_NAME);
	}

	/**
	 * Opens the database file of the current location with foreign keys on, and creates or
	 * upgrades the schema to DB_VERSION.
	 */
	private void open() {
		File file = getDbFile(location);
		file.getParentFile().mkdirs();
		db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.setForeignKeyConstraintsEnabled(true);
		int version = db.getVersion();
		if (version < DB_VERSION) {
			db.beginTransaction();
			try {
				upgrade(version);
				db.setVersion(DB_VERSION);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

	private void upgrade(int version) {
		// No upgrade path exists below version 4: those tables are dropped, children first.
		if (version < 4) {
			execute(PlaylistDao.JUNCTION_TABLE_DROP_SQL, PlaylistDao.TABLE_DROP_SQL, ServerFilterDao.TABLE_DROP_SQL,
					SongDao.TABLE_DROP_SQL, ServerDao.TABLE_DROP_SQL);
			execute(ServerDao.TABLE_CREATE_SQL, SongDao.TABLE_CREATE_SQL, ServerFilterDao.TABLE_CREATE_SQL,
					PlaylistDao.TABLE_CREATE_SQL, PlaylistDao.JUNCTION_TABLE_CREATE_SQL);
			return;
		}
		if (version < 5) {
			execute(SongDao.TABLE_ALTER_TABLE_V4_V5);
		}
		if (version < 6) {
			execute(SongDao.TABLE_ALTER_TABLE_V5_V6);
		}
		if (version < 7) {
			execute(ServerDao.TABLE_ALTER_TABLE_V6_V7_HOST_NAME);
		}
		if (version < 8) {
			execute(ServerDao.TABLE_ALTER_TABLE_V7_V8_PATH_TO_ALL_SONGS);
		}
		if (version < 9) {
			execute(ServerDao.TABLE_ALTER_TABLE_V8_V9_SERVER_TYPE);
		}
		if (version < 10) {
			execute(ServerDao.TABLE_ALTER_TABLE_V9_V10_SERVER_SYNC_STATE);
		}
		if (version < 11) {
			execute(ServerDao.TABLE_ALTER_TABLE_V10_V11_SERVER_MESSAGE);
		}
		if (version < 12) {
			execute(ServerDao.TABLE_ALTER_TABLE_V11_V12_DISPLAYNAME, ServerDao.TABLE_ALTER_TABLE_V11_V12_DIRECTUPNP);
		}
	}

	/**
	 * Runs each statement of the given SQL texts; execSQL runs only one statement per call, and
	 * SongDao.TABLE_CREATE_SQL holds two.
	 */
	private void execute(String... sqlTexts) {
		for (String sqlText : sqlTexts) {
			for (String sql : sqlText.split(";")) {
				if (sql.trim().length() > 0) {
					db.execSQL(sql);
				}
			}
		}
	}

	/**
	 * Closes the database and copies a file; the caller reopens it.
	 */
	private boolean copy(File from, File to) {
		db.close();
		try {
			to.getParentFile().mkdirs();
			FileUtils.copyFile(new FileInputStream(from), new FileOutputStream(to));
			return true;
		} catch (IOException e) {
			Log.e(LOG_TAG, "Could not copy " + from + " to " + to, e);
			return false;
		}
	}

	/**
	 * Copies the database to external storage.
	 *
	 * @return true if the copy was written
	 */
	public boolean exportDatabase() {
		boolean copied = copy(getDbFile(location), getExportFile());
		open();
		return copied;
	}

	/**
	 * Copies the exported file back over the database.
	 *
	 * @return false if there is no exported file or copying failed
	 */
	public boolean importDatabase() {
		if (!getExportFile().isFile()) {
			return false;
		}
		boolean copied = copy(getExportFile(), getDbFile(location));
		open();
		return copied;
	}

	/**
	 * Moves the database to the location named by the preference value ("Internal" means
	 * INTERNAL, any other value EXTERNAL) and reopens it there. If the copy fails, the database
	 * stays where it was.
	 */
	public void changeLocation(String dbLocation) {
		DatabaseLocation newLocation = "Internal".equals(dbLocation) ? DatabaseLocation.INTERNAL
				: DatabaseLocation.EXTERNAL;
		if (newLocation != location) {
			File oldFile = getDbFile(location);
			if (copy(oldFile, getDbFile(newLocation))) {
				location = newLocation;
				SQLiteDatabase.deleteDatabase(oldFile);
			}
			open();
		}
	}

	public SQLiteDatabase getDb() {
		return db;
	}

	/**
	 * Inserts a row and returns its ID; throws on a constraint failure (SQLiteConstraintException).
	 */
	public long insert(String table, String nullColumnHack, ContentValues values) {
		return db.insertOrThrow(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return db.update(table, values, whereClause, whereArgs);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return db.delete(table, whereClause, whereArgs);
	}

	public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		return db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	public ServerDao getServerDao() {
		return serverDao;
	}

	public SongDao getSongDao() {
		return songDao;
	}

	public ServerFilterDao getServerFilterDao() {
		return serverFilterDao;
	}

	public PlaylistDao getPlaylistDao() {
		return playlistDao;
	}
}
