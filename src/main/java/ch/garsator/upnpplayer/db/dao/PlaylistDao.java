/*
 * Maps playlists to the playlist table and keeps each playlist's songs in a junction table keyed
 * by playlist ID and song ID, with an order value per entry. Inherited save, delete and select
 * methods handle playlist rows through getCurrentInstance, while the song methods work on junction
 * rows directly. selectSongs reads one playlist's song IDs ordered by song order and passes them
 * to the song DAO from dbUtility to load the songs. The enums' column indexes must match the
 * column order that the create statements here produce.
 */
package ch.garsator.upnpplayer.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.util.Log;

import ch.garsator.upnpplayer.db.DbUtility;
import ch.garsator.upnpplayer.dto.DtoPlayList;
import ch.garsator.upnpplayer.dto.DtoSong;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlaylistDao extends AbstractDao<DtoPlayList> {

    public static final String TABLE_NAME = "playlist";
    public static final String JUNCTION_TABLE_NAME = "songplaylist";

    /**
     * The column order here (ID, name, local) is the order getCurrentInstance reads by index 0, 1
     * and 2 when a query returns all columns.
     */
    public static final String TABLE_CREATE_SQL = "create table " + TABLE_NAME + "("
            + Column.ID.getName() + " integer primary key autoincrement, "
            + Column.PLAYLISTNAME.getName() + " string not null, "
            + Column.LOCAL.getName() + " integer not null" + ");";

    public static final String TABLE_DROP_SQL = "DROP TABLE IF EXISTS playlist";

    public static final String JUNCTION_TABLE_DROP_SQL = "DROP TABLE IF EXISTS songplaylist";

    private static String LOG_TAG = "PlaylistDAO";

    /**
     * The primary key on playlist ID and song ID allows each song at most once per playlist, which
     * is why addSong catches the constraint exception; both foreign keys declare that junction
     * rows are deleted along with their playlist or song row.
     */
    public static final String JUNCTION_TABLE_CREATE_SQL = 
            "create table " + JUNCTION_TABLE_NAME + "("
                    + JunctionColumn.PLAYLISTID.getName() + " integer not null, "
                    + JunctionColumn.SONGID.getName() + " integer not null, "
                    + JunctionColumn.SONGORDER.getName() + " integer not null, "
                    + " primary key "
                    + " ( " + JunctionColumn.PLAYLISTID.getName()
                    + "," + JunctionColumn.SONGID.getName() + " ) "
                    + " foreign key (" + JunctionColumn.PLAYLISTID.getName() + ")"
                    + "      references " + TABLE_NAME + "(" + Column.ID.getName() + ")"
                    + "      on delete cascade, "
                    + " foreign key (" + JunctionColumn.SONGID.getName() + ")"
                    + "      references song"
                    + "(" + SongDao.Column.ID.getName() + ")"
                    + "      on delete cascade);";

    /**
     * Each constant pairs a column's cursor index with its SQL name; the setters change that pair
     * for every user of the constant, since enum constants are shared single instances.
     */
    public enum Column {
        ID(0, "_id"),
        PLAYLISTNAME(1, "playlistTitle"),
        LOCAL(2, "local");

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

    /**
     * Index values follow the junction table's create order, so SONGID at index 1 is valid for
     * cursors that project getAllJunctionColumns.
     */
    public enum JunctionColumn {
        PLAYLISTID(0, "playlistId"),
        SONGID(1, "songId"),
        SONGORDER(2, "songOrder");

        private JunctionColumn(final int column, final String name) {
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

    public PlaylistDao(final DbUtility dbUtility) {
        super(dbUtility, Column.ID.getName());
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public DtoPlayList getCurrentInstance(final Cursor cursor) {
        DtoPlayList dto = new DtoPlayList();
        long id = cursor.getLong(Column.ID.getColumn());
        String playlistName = cursor.getString(Column.PLAYLISTNAME.getColumn());
        int local = cursor.getInt(Column.LOCAL.getColumn());

        dto.setId(id);
        dto.setName(playlistName);
        dto.setLocal(local);
        return dto;
    }

    /**
     * Takes the first playlist with exactly this name; with no match the filler returns an empty
     * list and get(0) throws IndexOutOfBoundsException.
     */
    public DtoPlayList selectByName(final String name) {
        Cursor cursor = dbUtility.query(true, getTableName(), getAllColumns(),
                Column.PLAYLISTNAME.getName() + "= ?", new String[] { name }, null, null, null, null);
        List<DtoPlayList> playlists = getDtoFiller().fill(cursor);
        return playlists.get(0);
    }

    /**
     * Builds the projection in enum declaration order, e.g. {"_id", "playlistTitle", "local"},
     * matching the indexes getCurrentInstance reads.
     */
    private String[] getAllColumns() {
        Column[] columns = Column.values();
        String[] allColumns = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            allColumns[i] = columns[i].getName();
        }

        return allColumns;
    }

    private String[] getAllJunctionColumns() {
        JunctionColumn[] columns = JunctionColumn.values();
        String[] allColumns = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            allColumns[i] = columns[i].getName();
        }

        return allColumns;
    }

    /**
     * Returns songs in ascending song order, because the junction query sorts by songOrder and the
     * IDs are passed on in that order; a null playlist yields an immutable empty list.
     */
    public List<DtoSong> selectSongs(final DtoPlayList playlist) {
        List<DtoSong> list;
        if (playlist == null) {
            list = Collections.emptyList();
        } else {
            Cursor cursor = dbUtility.query(true, JUNCTION_TABLE_NAME, getAllJunctionColumns(), JunctionColumn.PLAYLISTID
                    .getName() + "= ?", new String[] { playlist.getId() + "" }, null, null,
                    JunctionColumn.SONGORDER.getName(),
                    null);

            List<Long> songIds = new ArrayList<Long>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(JunctionColumn.SONGID.getColumn());
                    songIds.add(id);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }

            // A playlist with no junction rows gives an empty array here.
            Long[] songIdsArr = songIds.toArray(new Long[0]);
            list = dbUtility.getSongDao().selectByIds(songIdsArr);
        }
        return list;
    }

    /**
     * A null playlist is ignored; if the insert throws SQLiteConstraintException, such as for a
     * song already in the playlist, it is only logged at debug level and the existing row and its
     * order value stay.
     */
    public void addSong(final DtoPlayList playlist, final long songId, final int songorder) {
        if (playlist != null) {
            ContentValues values = new ContentValues();

            values.put(JunctionColumn.PLAYLISTID.getName(), playlist.getId());
            values.put(JunctionColumn.SONGID.getName(), songId);
            values.put(JunctionColumn.SONGORDER.getName(), songorder);
            try {
                dbUtility.insert(JUNCTION_TABLE_NAME, null, values);
            } catch (SQLiteConstraintException e) {
                Log.d(LOG_TAG, "Constraint Exception inserting in PlayList: [" + playlist.getName() + "] songId: [" + songId + "]");
            }
        }
    }

    /**
     * Unlike addSong there is no null check, so playlist must be non-null; deleting a pair that is
     * not present changes nothing.
     */
    public void removeSong(final DtoPlayList playlist, final long songId) {
        dbUtility.delete(JUNCTION_TABLE_NAME, JunctionColumn.PLAYLISTID.getName() + "=? and "
                + JunctionColumn.SONGID.getName() + "=?",
                new String[] { playlist.getId() + "", songId + "" });
    }

    /**
     * Clears only the junction rows; the playlist row itself stays.
     */
    public void removeAllSongs(final DtoPlayList playlist) {
        dbUtility.delete(JUNCTION_TABLE_NAME, JunctionColumn.PLAYLISTID.getName() + "=?", new String[] { playlist.getId() + "" });
    }
}
