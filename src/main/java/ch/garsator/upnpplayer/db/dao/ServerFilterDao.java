/*
 * Maps rows of the serverfilter table to DtoServerFilter objects and builds the queries over that
 * table. The Column enum carries both the SQL name and the cursor position of each column.
 * getCurrentInstance reads by those positions, so it relies on queries returning columns in enum
 * order, which the ALL_COLUMNS projection and a select-all on the table as created both give.
 * getAllJoinedWithServerName joins each shown filter with its server and lists sdcard filters
 * before all others.
 */
package ch.garsator.upnpplayer.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import ch.garsator.upnpplayer.db.DbUtility;
import ch.garsator.upnpplayer.dto.DtoServerFilter;

import java.util.List;

public class ServerFilterDao extends AbstractDao<DtoServerFilter> {

	public static final String TABLE_NAME = "serverfilter";
	public static final String COLUMN_SERVER_FILTER_NAME = "serverFilterName";    
	/**
	 * Deleting a server row cascades to its filters; show and inexclude default to 1 when not
	 * supplied.
	 */
	public static final String TABLE_CREATE_SQL = "create table " + TABLE_NAME
			+ "(" 
			+ Column.ID.getName() + " integer primary key autoincrement, "
			+ Column.FILTERNAME.getName() + " string not null, " 
			+ Column.SERVERID.getName() + " integer not null, " 
			+ Column.FILTERLIST.getName() + " string not null, " 
			+ Column.SHOW.getName() + " integer default 1, "
			+ Column.EXCLUDE_INCLUDE.getName() + " integer default 1, "
			+ "foreign key (" + Column.SERVERID.getName() + ") references server("
			+ ServerDao.Column.ID.getName() + ") on delete cascade);";
	public static final String TABLE_DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
  
	public ServerFilterDao(DbUtility dbUtility) {
		super(dbUtility, Column.ID.getName());
	}

	/**
	 * The column number must equal the column's position in the result, e.g. SERVERID is read with
	 * cursor.getLong(2).
	 */
	public enum Column {
		ID(0, "_id"), 
		FILTERNAME(1, "filterName"), 
		SERVERID(2, "serverId"), 
		FILTERLIST(3, "filterList"),
		SHOW(4, "show"),
		EXCLUDE_INCLUDE(5, "inexclude");
		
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
	 * Filled in enum ordinal order, so ALL_COLUMNS[i] is the name of the column whose getColumn()
	 * is i, e.g. ALL_COLUMNS[2] is "serverId".
	 */
	private static String[] ALL_COLUMNS = null;
	
	static
	{
		Column[] columnArray = Column.values();
		ALL_COLUMNS = new String[columnArray.length];
		for(int i = 0; i< columnArray.length; i++)
		{
			ALL_COLUMNS[i] = columnArray[i].getName();
		}
	}
	
	@Override
	public DtoServerFilter getCurrentInstance(Cursor cursor) {
		return new DtoServerFilter(
				cursor.getLong(Column.ID.getColumn()),
				cursor.getString(Column.FILTERNAME.getColumn()),
				cursor.getLong(Column.SERVERID.getColumn()),
				cursor.getString(Column.FILTERLIST.getColumn()),
				cursor.getInt(Column.SHOW.getColumn()),
				cursor.getInt(Column.EXCLUDE_INCLUDE.getColumn())
				);
	}

	public List<DtoServerFilter> selectByServerId(long serverId)
	{
		// The id is bound as a string parameter; the result is filled through the shared DTO
		// filler using the positional mapping above.
		Cursor cursor = dbUtility.query(true, TABLE_NAME, ALL_COLUMNS, Column.SERVERID.getName() + "= ?", new String[]{serverId + ""}, null, null, null, null);
		return getDtoFiller().fill(cursor);
	}	
	
	@Override
	public String getTableName()
	{
		return TABLE_NAME;
	}
	
	public Cursor getActiveFilters()
	{
		// Only filters with show equal to 1 count as active; a null projection returns every
		// column, and the caller must close the cursor.
		return dbUtility.query(true, TABLE_NAME, null, Column.SHOW.getName() + "= ?", new String[]{"1"}, null, null, null, null);
	}
	
	public Cursor getAllJoinedWithServerName()
	{
		// Each row gets an extra name built as "displayName-filterName", e.g. server "Home" with
		// filter "All" gives "Home-All".
		String selectString = "select sf.*, s." + ServerDao.Column.DISPLAYNAME.getName() + " || '-' || sf." + Column.FILTERNAME.getName() + " as " + COLUMN_SERVER_FILTER_NAME;
		String orderBy = " order by " + COLUMN_SERVER_FILTER_NAME + " COLLATE NOCASE";
		String fromSql = " from " + TABLE_NAME + " sf, server s ";
		String whereBase = " where s." + ServerDao.Column.ID.getName() + " = sf." + Column.SERVERID.getName() + " and sf." + Column.SHOW.getName() + " = 1";
	
		//sdcard always first
		String sqlSdcard = selectString + ", 1 " + "sortcolumn " + fromSql + whereBase + " and s." + ServerDao.Column.SERVERNAME.getName() + " = 'sdcard' ";
		//Server ordered by display name
		String sqlOther = selectString + ", 2 " + "sortcolumn " + fromSql + whereBase + " and s." + ServerDao.Column.SERVERNAME.getName() + " != 'sdcard' " + orderBy;
		
		// The two selects are joined in one union that tags sdcard rows with sortcolumn 1 and all
		// others with 2.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String[] sqlSelectList = new String[] {sqlSdcard, sqlOther};
		String sql = qb.buildUnionQuery(sqlSelectList, null, null);
		
		SQLiteDatabase db = dbUtility.getDb();
		// The outer select sorts the union by sortcolumn and then by the combined name ignoring
		// case, which puts sdcard filters first.
		String sqlNeu = "SELECT * FROM (" + sql + " )" + " order by sortcolumn asc, " + COLUMN_SERVER_FILTER_NAME + " COLLATE NOCASE";

		return db.rawQuery(sqlNeu, null);
		
	}
	
	/**
	 * Adds a filter named All for the server; every other field keeps whatever the DtoServerFilter
	 * no-argument constructor sets before save stores it.
	 */
	public void createAllEntryForServer(long serverId)
	{
		DtoServerFilter serverFilter = new DtoServerFilter();
		serverFilter.setServerid(serverId);
		serverFilter.setFiltername("All");
		
		save(serverFilter);
	}
}
