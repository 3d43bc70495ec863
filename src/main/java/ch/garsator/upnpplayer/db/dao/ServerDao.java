/*
 * Stores media servers in the server table and rebuilds them as DtoServer objects, converting the
 * sync date, sync state and server type between their text or integer columns and object forms.
 * The create statement holds every column, while each alter statement adds one column for
 * databases built by older schema versions. Lookups by UPnP ID or server type and the sorted list
 * query all return columns in the enum's index order. Saving a server also creates a filter entry
 * for newly inserted servers and resets the application's server info cache.
 */
package ch.garsator.upnpplayer.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.db.DbUtility;
import ch.garsator.upnpplayer.dto.DtoServer;
import ch.garsator.upnpplayer.dto.ServerType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Class to read/write servers from/to the DB.
 */
public class ServerDao extends AbstractDao<DtoServer> {

    /**
     * Pattern used to parse the lastSync text column back into a date in getCurrentInstance.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

    public static final String TABLE_NAME = "server";

    public static final String TABLE_DROP_SQL = "DROP TABLE IF EXISTS server";

    /**
     * Filled by the static block below in enum order, so this projection lines up with the indexes
     * getCurrentInstance reads.
     */
    private static String[] ALL_COLUMNS;

    /**
     * New databases get every column here with the same defaults the alter statements below use
     * (server type 0, sync state SYNC_NEVER, directupnp 1), so both paths give the same table
     * shape.
     */
    public static final String TABLE_CREATE_SQL = "create table " + TABLE_NAME + "("
            + Column.ID.getName() + " integer primary key autoincrement, "
            + Column.SERVERNAME.getName() + " string not null, "
            + Column.UPNPID.getName() + " string not null, "
            + Column.LASTSYNC.getName() + " string, "
            + Column.HOST_NAME.getName() + " string, "
            + Column.PATH_TO_ALL_SONGS.getName() + " string,"
            + Column.SERVER_TYPE.getName() + " integer default 0,"
            + Column.SYNC_STATE.getName() + " string default " + DtoServer.SyncState.SYNC_NEVER.name() + ","
            + Column.MESSAGE.getName() + " string, "
            + Column.DISPLAYNAME.getName() + " string,"
            + Column.DIRECT_UPNP.getName() + " int default 1);";

    /**
     * Each alter constant adds one column for the upgrade between the schema versions in its name;
     * the v11 to v12 step needs both the DISPLAYNAME and the DIRECT_UPNP statement.
     */
    public static final String TABLE_ALTER_TABLE_V6_V7_HOST_NAME = "alter table " + TABLE_NAME + " add column "
            + Column.HOST_NAME.getName() + " string; ";

    public static final String TABLE_ALTER_TABLE_V7_V8_PATH_TO_ALL_SONGS = "alter table " + TABLE_NAME + " add column "
            + Column.PATH_TO_ALL_SONGS.getName() + " string;";

    public static final String TABLE_ALTER_TABLE_V8_V9_SERVER_TYPE = "alter table " + TABLE_NAME + " add column "
            + Column.SERVER_TYPE.getName() + " integer default 0;";

    public static final String TABLE_ALTER_TABLE_V9_V10_SERVER_SYNC_STATE = "alter table " + TABLE_NAME + " add column "
            + Column.SYNC_STATE.getName() + " string default " + DtoServer.SyncState.SYNC_NEVER.name();

    public static final String TABLE_ALTER_TABLE_V10_V11_SERVER_MESSAGE = "alter table " + TABLE_NAME + " add column "
            + Column.MESSAGE.getName() + " string";

    public static final String TABLE_ALTER_TABLE_V11_V12_DISPLAYNAME = "alter table " + TABLE_NAME + " add column "
            + Column.DISPLAYNAME.getName() + " string";

    public static final String TABLE_ALTER_TABLE_V11_V12_DIRECTUPNP = "alter table " + TABLE_NAME + " add column "
            + Column.DIRECT_UPNP.getName() + "  int default 1";
    static {
        Column[] columns = Column.values();
        ALL_COLUMNS = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            ALL_COLUMNS[i] = columns[i].getName();
        }
    }

    /**
     * Index values must match the create order above, e.g. DIRECT_UPNP at 10 is the eleventh
     * column.
     */
    public enum Column {

        ID(0, "_id"),
        SERVERNAME(1, "serverName"),
        UPNPID(2, "upnpId"),
        LASTSYNC(3, "lastSync"),
        HOST_NAME(4, "hostName"),
        PATH_TO_ALL_SONGS(5, "pathToAllSongs"),
        SERVER_TYPE(6, "serverType"),
        SYNC_STATE(7, "sync_state"),
        MESSAGE(8, "message"),
        DISPLAYNAME(9,"displayname"),
        DIRECT_UPNP(10,"directupnp");

        private Column(final int column, final String name) {
            this.column = column;
            this.name = name;
        }

        private int column;
        private String name;

        public int getColumn() {
            return column;
        }

        public void setColumn(final int column) {
            this.column = column;
        }

        public String getName() {
            return name;
        }

        public void setName(final String name) {
            this.name = name;
        }

    }

    public ServerDao(final DbUtility dbUtility) {
        super(dbUtility, Column.ID.getName());
    }

    /**
     * Deletes data from the server database by the UpNP ID of the server.
     * 
     * @param upnpId
     *            the upnp-id
     */
    public void delete(final String upnpId) {
        // Removes every row whose upnpId equals the argument; the deleted row count is discarded.
        String[] args = { upnpId };
        dbUtility.delete(TABLE_NAME, Column.UPNPID.getName() + "=?", args);
    }

    @Override
    public DtoServer getCurrentInstance(final Cursor cursor) throws ParseException {
        DtoServer dto = new DtoServer();
        long id = cursor.getLong(Column.ID.getColumn());
        String name = cursor.getString(Column.SERVERNAME.getColumn());
        String displayname = cursor.getString(Column.DISPLAYNAME.getColumn());
        String upnpId = cursor.getString(Column.UPNPID.getColumn());
        String lastSync = cursor.getString(Column.LASTSYNC.getColumn());
        String hostName = cursor.getString(Column.HOST_NAME.getColumn());
        String pathToAllSongs = cursor.getString(Column.PATH_TO_ALL_SONGS.getColumn());
        String state = cursor.getString(Column.SYNC_STATE.getColumn());
        String message = cursor.getString(Column.MESSAGE.getColumn());
        int directUpnp = cursor.getInt(Column.DIRECT_UPNP.getColumn());
        int serverTypeInt = cursor.getInt(Column.SERVER_TYPE.getColumn());

        dto.setId(id);
        dto.setName(name);
        dto.setUpnpId(upnpId);
        // A null lastSync is kept as null instead of being parsed.
        dto.setLastSync(lastSync == null ? null : DATE_FORMAT.parse(lastSync));
        dto.setSyncState(DtoServer.SyncState.valueOf(state));
        dto.setMessage(message);
        dto.setHostName(hostName);
        dto.setPathToAllSongs(pathToAllSongs);
        dto.setServerType(ServerType.getById(serverTypeInt));
        dto.setDisplayName(displayname);
        dto.setDirectUpnp(directUpnp);
        return dto;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Returns a raw cursor in which rows tagged sortcolumn 1 (servers named 'sdcard') come before
     * rows tagged 2; the second subquery orders the other servers by name ignoring case. The extra
     * sortcolumn is appended after the table columns, so indexes 0 to 10 still match Column.
     */
    public Cursor getSortedServerList() {
        String sql1 = "SELECT *, 1 sortcolumn FROM " + TABLE_NAME + " WHERE " + Column.SERVERNAME.getName() + " = 'sdcard'";
        String sql2 = "SELECT *, 2 sortcolumn FROM " + TABLE_NAME + " WHERE " + Column.SERVERNAME.getName()
                + " != 'sdcard' ORDER BY "
                + Column.SERVERNAME.getName() + " COLLATE NOCASE";

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String[] subQueries = { sql1, sql2 };
        String sql = qb.buildUnionQuery(subQueries, null, null);

        SQLiteDatabase db = dbUtility.getDb();
        String sqlNeu = "SELECT * FROM (" + sql + " ) order by sortcolumn asc";
        return db.rawQuery(sqlNeu, null);
    }

    /**
     * Matches the stored serverType integer against the enum constant's ordinal and returns the
     * first matching server, or null when none matches.
     */
    public DtoServer selectByServerType(ServerType type) {
        DtoServer server = null;
        Cursor cursor = dbUtility.query(true, getTableName(), ALL_COLUMNS, Column.SERVER_TYPE.getName() + "= ?", new String[] { type.ordinal()+"" }, null, null,
                null, null);

        List<DtoServer> servers = getDtoFiller().fill(cursor);
        if (servers != null && !servers.isEmpty()) {
            server =  servers.get(0);
        }

        return server;
    }

    /**
     * Returns the first server with this UPnP ID, or null if none exists or every matching row
     * failed to convert.
     */
    public DtoServer selectByUpnpId(final String upnpId) {
        DtoServer server = null;
        Cursor cursor = dbUtility.query(true, getTableName(), ALL_COLUMNS, Column.UPNPID.getName() + "= ?", new String[] { upnpId }, null, null,
                null, null);

        List<DtoServer> servers = getDtoFiller().fill(cursor);
        if (servers != null && !servers.isEmpty()) {
            server =  servers.get(0);
        }

        return server;
    }
    
    @Override
    public void save(final DtoServer server) {
        // Captured before super.save, because an insert replaces the -1 ID with the one the
        // database assigns.
        boolean isNewServer = server.getId() == -1;

        super.save(server);
        if (isNewServer) {
            // Uses the newly assigned ID to create the filter entry for the new server.
            getDbUtility().getServerFilterDao().createAllEntryForServer(server.getId());
        }
        // Runs after every insert or update, including each element of AbstractDao's list save,
        // which dispatches to this override.
        GarsatorUPnPPlayerApplication.getInstance().getServerInfoCache().resetCache();
    }
}
