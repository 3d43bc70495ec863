/*
 * Stores song metadata per server in the song table, maps rows to DtoSong objects and builds the
 * browse, search and synchronisation queries. The artist, album and song browse queries share
 * createWhereClause, which returns SQL text and a value array whose order matches the
 * placeholders. Synchronisation works in two steps on the synchronise flag:
 * clearSynchronisationFlag sets it to 0 for all of a server's songs, and deleteRemovedSongs later
 * removes those whose flag is still 0, so only rows set back to non-zero between the two calls
 * survive. getCurrentInstance reads cursor columns by the Column numbers, so result columns must
 * come in enum order.
 */
package ch.garsator.upnpplayer.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import ch.garsator.upnpplayer.context.playlist.SelectFilter;
import ch.garsator.upnpplayer.db.DbUtility;
import ch.garsator.upnpplayer.dto.DtoServer;
import ch.garsator.upnpplayer.dto.DtoSong;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SongDao extends AbstractDao<DtoSong> {

	public static final String TABLE_NAME = "song";
	/**
	 * songUrl is indexed because selectByUrl and selectByUrls look songs up by it.
	 */
	public static final String TABLE_CREATE_SQL = "create table " + TABLE_NAME
			+ "(" + Column.ID.getName()
			+ " integer primary key autoincrement, " 
			+ Column.SONGTITLE.getName() + " text default '', " 
			+ Column.ARTIST.getName() + "  text default '', "
			+ Column.ALBUM.getName() + " text default '', " 
			+ Column.YEAR.getName() + " text default '', " 
			+ Column.TRACKNR.getName() + " integer default 0, " 
			+ Column.GENRE.getName() + " text default '', " 
			+ Column.ICONURL.getName() + " text default '', "
			+ Column.SONGURL.getName() + " text not null, " 
			+ Column.DURATION.getName() + " long default 0, " 
			+ Column.SIZE.getName() + " long default 0, "
			+ Column.SONGORDER.getName() + " long default 0, " 
			+ Column.SERVERID.getName() + " integer not null, "
			+ Column.SYNCHRONISE.getName() + " integer default 1, "
			+ "foreign key (" + Column.SERVERID.getName() + ") references server("
			+ ServerDao.Column.ID.getName() + ") on delete cascade); "
			+ "create index songurlIndex on " + TABLE_NAME + "(" + Column.SONGURL.getName() + ");";
	
	public static final String TABLE_DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
	
	/**
	 * Songs that already exist when this column is added get 0, unlike new tables where the create
	 * statement defaults it to 1.
	 */
	public static final String TABLE_ALTER_TABLE_V4_V5 = "alter table " + TABLE_NAME + " add column " + Column.SYNCHRONISE.getName() + " integer not null default 0;";
	/**
	 * Adds the same songUrl index that the create statement builds for new databases.
	 */
	public static final String TABLE_ALTER_TABLE_V5_V6 = "create index songurlIndex on " + TABLE_NAME + "(" + Column.SONGURL.getName() + ");";  
	
	public SongDao(DbUtility dbUtility) {
		super(dbUtility, Column.ID.getName());
	}

	/**
	 * Each column number is the position read by getCurrentInstance, matching the order in which
	 * the create statement declares the columns.
	 */
	public enum Column {
		ID(0, "_id"), 
		SONGTITLE(1, "songTitle"), 
		ARTIST(2, "artist"), 
		ALBUM(3, "album"), 
		YEAR(4, "year"), 
		TRACKNR(5, "trackNr"), 
		GENRE(6, "genre"), 
		ICONURL(7, "iconUrl"), 
		SONGURL(8, "songUrl"), 
		DURATION(9, "duration"), 
		SIZE(10, "size"), 
		SONGORDER(11,"songOrder"),
		SERVERID(12, "serverId"),
		SYNCHRONISE(13, "synchronise");

		private int column;
		private String name;

		private Column(int column, String name) {
			this.column = column;
			this.name = name;
		}

		public int getColumn() {
			return column;
		}

		public void setColumn(int column) {
			this.column = column;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	};
	
	/**
	 * Icon and song URLs are parsed here; a stored value that is not a valid URL makes this throw
	 * MalformedURLException.
	 */
	@Override
	public DtoSong getCurrentInstance(Cursor cursor) throws MalformedURLException {
		return new DtoSong(
				cursor.getLong(Column.ID.getColumn()),
				cursor.getString(Column.SONGTITLE.getColumn()),
				cursor.getString(Column.ARTIST.getColumn()),
				cursor.getString(Column.ALBUM.getColumn()),
				cursor.getString(Column.YEAR.getColumn()),
				cursor.getInt(Column.TRACKNR.getColumn()),
				cursor.getString(Column.GENRE.getColumn()),
				new URL(cursor.getString(Column.ICONURL.getColumn())),
				new URL(cursor.getString(Column.SONGURL.getColumn())),
				cursor.getLong(Column.DURATION.getColumn()),
				cursor.getLong(Column.SIZE.getColumn()),
				cursor.getInt(Column.SERVERID.getColumn()),
				cursor.getLong(Column.SONGORDER.getColumn()),
				cursor.getInt(Column.SYNCHRONISE.getColumn())
				);
	}

	@Override
	public String getTableName()
	{
		return TABLE_NAME;
	}
	
	/**
	 * Returns every column of every song on the server; hasSongs and countAllSongs both build on
	 * it.
	 */
	public Cursor getCursorSongSelectByServer(long serverId)
	{
		return dbUtility.query(true, TABLE_NAME, null, Column.SERVERID.getName() + "= ?", new String[]{serverId + ""}, null, null, null, null);
	}	

	/**
	 * With an album selected the rows are ordered by artist, album and track number, otherwise by
	 * song title.
	 */
	public Cursor getCursorSongSelectByServerIdAndArtistAndAlbum(SelectFilter filter) {
		
		WhereClause whereClause = createWhereClause(filter.getServerId(), filter.getArtistName(), filter.getAlbumName(), filter.getIncludeGenres(), filter.isExclude());
		
		StringBuilder orderBy = new StringBuilder();
		if (filter.getAlbumName() != null) {
			orderBy.append(Column.ARTIST).append(" COLLATE NOCASE, ");
			orderBy.append(Column.ALBUM).append(" COLLATE NOCASE, ");
			orderBy.append(Column.TRACKNR);
		} else {
			orderBy.append(Column.SONGTITLE).append(" COLLATE NOCASE ");
		}
		
        return dbUtility.query(true, TABLE_NAME, null, 
        		whereClause.whereClauseString, 
        		whereClause.values, 
        		null, 
        		null, 
        		orderBy.toString(), 
        		null);
	}

	/**
	 * Grouping by artist gives one row per artist; SQLite takes _id and serverId from one of the
	 * rows in each group.
	 */
	public Cursor getCursorArtistSelectByServer(
			long serverId, String[] genreFilterArray, boolean isExclude) {

		WhereClause whereClause = createWhereClause(serverId, null, null, genreFilterArray, isExclude);
		
		return dbUtility.query(true, TABLE_NAME,
				new String[] { Column.ID.getName(), Column.SERVERID.getName(),Column.ARTIST.getName() }, 
				whereClause.whereClauseString, 
				whereClause.values,
				Column.ARTIST.getName(),
				null, Column.ARTIST.getName() + " COLLATE NOCASE", null);

	}
	
	/**
	 * One row per album of the given artist, with _id and iconUrl taken from one song row of that
	 * album.
	 */
	public Cursor getCursorAlbumSelectByArtistAndServer(long serverId, String artistName, String[] genreFilterArray, boolean isExclude) {

		WhereClause whereClause = createWhereClause(serverId, artistName, null, genreFilterArray, isExclude);
	    
		return dbUtility.query(
				true, 
	    		TABLE_NAME, 
	    		new String[] { Column.ID.getName(), Column.ALBUM.getName(),
	    				Column.ICONURL.getName() }, 
	    				whereClause.whereClauseString, 
	    				whereClause.values, 
	    				Column.ALBUM.getName(), 
	    				null, 
	    				Column.ALBUM.getName()
	    				+ " COLLATE NOCASE", 
	    				null);
	}

	/**
	 * Each clause is prefixed with AND only when an earlier clause exists, and values are added in
	 * the same order as their placeholders. Example: serverId 3, artist "X", genres
	 * {"Rock","Pop"}, isExclude false gives "serverId=?  AND artist=?  AND genre IN  (?,?) " with
	 * values ["3","X","Rock","Pop"]. genres must not be null, and an empty array adds no genre
	 * condition.
	 */
	private WhereClause createWhereClause(Long serverId, String artist, String album, String[] genres, boolean isExclude)
	{
		StringBuilder whereClauseStr = new StringBuilder();
		
		List<String> params = new ArrayList<String>();
		
		if (serverId != null)
		{
			whereClauseStr.append(Column.SERVERID.getName()).append("=? ");
			params.add(serverId.toString());
		}
		
		if (artist != null)
		{
			if (serverId != null) 
			{
				whereClauseStr.append(" AND ");
			}
			whereClauseStr.append(Column.ARTIST.getName()).append("=? ");
			params.add(artist.toString());
		}
		
		if (album != null)
		{
			if (serverId != null || artist != null) 
			{
				whereClauseStr.append(" AND ");
			}
			whereClauseStr.append(Column.ALBUM.getName()).append("=? ");
			params.add(album.toString());
		}
		
		// genre values are bound as parameters after the ones above
		StringBuilder inside = new StringBuilder();
		inside.append(" (");
		// A comma is added only while counter is below the array length, so n genres produce n
		// placeholders separated by n-1 commas.
		int counter = 1;
		for (String genre:genres) {
			
			inside.append("?");
			params.add(String.valueOf(genre));
			if (genres.length > counter) {
				inside.append(",");
			}
			counter++;
		}
		inside.append(") ");
		
		// The same placeholder list is used either to keep only the listed genres or, when
		// excluding, to drop them.
		if (isExclude) {
			if (genres.length > 0) {
				whereClauseStr.append(" AND ").append(Column.GENRE.getName()).append(" NOT IN ").append(inside);
			}
		} else {
			if (genres.length > 0) {
				whereClauseStr.append(" AND ").append(Column.GENRE.getName()).append(" IN ").append(inside);
			}
		}
		
		return new WhereClause(whereClauseStr.toString(), params.toArray(new String[0]));
	}
	
	/**
	 * Pairs the SQL where text with the values bound to its placeholders, in placeholder order.
	 */
	private class WhereClause {
		private String whereClauseString;
		private String[] values;
		
		public WhereClause(String whereClauseString, String[] values)
		{
			this.whereClauseString = whereClauseString;
			this.values = values;
		}
		
	}
	
	/**
	 * Matches the genre exactly.
	 */
	public List<DtoSong> selectByGenre(String genre)
	{
		Cursor cursor = dbUtility.query(true, TABLE_NAME, null, Column.GENRE.getName() + "= ?", new String[]{genre}, null, null, null, null);
		return getDtoFiller().fill(cursor);
	}

	public boolean hasSongs(DtoServer server) {
		Cursor cursor = getCursorSongSelectByServer(server.getId());
		// On a fresh cursor, moveToNext returns true only when at least one row exists.
		boolean hasSong = cursor.moveToNext();
		cursor.close();
		return hasSong;
	}

	public int countAllSongs(DtoServer server) {
		Cursor cursor = getCursorSongSelectByServer(server.getId());
		// The count comes from the full song query, so it returns 0 for a server without songs.
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	public DtoSong selectByUrl(URL songURL) {
		Cursor cursor = dbUtility.query(true, TABLE_NAME, null, Column.SONGURL.getName() + "= ?", new String[]{songURL.toString()}, null, null, null, null);
		List<DtoSong> result = getDtoFiller().fill(cursor);
		// Returns the first matching song, or null when no row has this URL.
		return (result.size()!=0) ? result.get(0) : null;
	}

	public List<DtoSong> selectByUrls(List<String> songUrls) {
		StringBuffer sb = new StringBuffer();
		// One placeholder is added per URL, e.g. three URLs give "IN (?,?,?)", and the list is
		// bound as the value array.
		sb.append("SELECT * FROM " + getTableName() + " WHERE " + Column.SONGURL.getName() + " IN (");
		for (int i = 0; i < songUrls.size(); i++)
		{
			sb.append("?");
			if (i < songUrls.size() -1 )
			{
				sb.append(",");
			}
		}
		sb.append(");");
		
		Cursor cursor = dbUtility.getDb().rawQuery(sb.toString(), songUrls.toArray(new String[0]));
		return getDtoFiller().fill(cursor);
	}

	public List<String> selectGenreByServerId(long serverId) {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT DISTINCT(").append(Column.GENRE.getName()).append(") ");
		sb.append("FROM ").append(getTableName());
		// serverId is a long, so it is concatenated into the SQL rather than bound as a parameter.
		sb.append(" WHERE ").append(Column.SERVERID.getName()).append(" = ").append(serverId);
		sb.append(" order by " + Column.GENRE.getName() + " COLLATE NOCASE");
		
		Cursor cursor = dbUtility.getDb().rawQuery(sb.toString(), new String[]{});
		
		List<String> list = new ArrayList<String>();

		// Each distinct genre value, sorted case-insensitively, becomes one list entry; the cursor
		// is closed before returning.
		if (cursor != null && cursor.moveToFirst()) {
            do {
            	String genre = cursor.getString(0);
                list.add(genre);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
		
		return list;
	}
	
	public Cursor getCursorSongSelectByKey(String term)
	{
		// The term is bound three times and matched as a substring of album, artist or title;
		// SQLite LIKE ignores case for ASCII letters.
		return dbUtility.query(true, TABLE_NAME, null, 
				Column.ALBUM.getName() + " LIKE '%' || ? || '%' OR " 
				+ Column.ARTIST.getName() + " LIKE '%' || ? || '%' OR " 
				+ Column.SONGTITLE.getName() + " LIKE '%' || ? || '%'", 
				new String[] { term, term, term }, null, null, 
				Column.ALBUM.getName() + " ASC, " 
				+ Column.ARTIST.getName() + " ASC, " 
				+ Column.SONGTITLE.getName() + " ASC", 
				null);
		
	}

	/**
	 * Returns the number of rows that were reset to 0.
	 */
	public int clearSynchronisationFlag(DtoServer server) {
		ContentValues values = new ContentValues(1);
		
		values.put(Column.SYNCHRONISE.getName(), 0);
		
		return dbUtility.update(SongDao.TABLE_NAME, values,  
				Column.SERVERID.getName() + "= ?", 
				new String[]{server.getId() + ""});
	}

	public int deleteRemovedSongs(DtoServer server) {
		
		// Returns the number of deleted rows, i.e. songs of this server whose flag is still 0.
		return dbUtility.delete(SongDao.TABLE_NAME, Column.SERVERID.getName() + "= ? AND " + Column.SYNCHRONISE.getName() + "= 0", new String[]{server.getId() + ""});
	}
}
