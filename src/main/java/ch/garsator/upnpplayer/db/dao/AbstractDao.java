package ch.garsator.upnpplayer.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import ch.garsator.upnpplayer.db.DbUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Class providing basic data access operations.
 *
 * @param <T> the type of the DTO
 */
public abstract class AbstractDao<T extends AbstractDbDto> {

    protected DbUtility dbUtility;
    private String idColName;

    /**
     * Constructor.
     *
     * @param dbUtility  object providing persistence functionality
     * @param idColName  the column name of the default Id column
     */
    public AbstractDao(final DbUtility dbUtility, final String idColName) {
        this.dbUtility = dbUtility;
        this.idColName = idColName;
    }

    /**
     * Gets the table name.
     *
     * @return the table name
     */
    public abstract String getTableName();

    /**
     * Instantiates a new dto based on the cursor.
     *
     * @param cursor  cursor with data to instantiate the dto with
     * @return the instantiated dto
     * @throws Exception an exception if instantiating the dto fails
     */
    public abstract T getCurrentInstance(final Cursor cursor) throws Exception;

    /**
     * Gets an instance of the DtoFiller class.
     * This filler object providing the data from a cursor into an List of DTOs.
     *
     * @return a filler for DTOs
     */
    public DtoFiller<T> getDtoFiller() {
        DtoFiller<T> filler = new DtoFiller<T>() {

            public List<T> fill(final Cursor cursor) {
                List<T> list = new ArrayList<T>();
                // A null or empty cursor gives an empty list. A row that fails to convert is
                // logged and skipped, so the list can be shorter than the cursor.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        T dto;
                        try {
                            dto = getCurrentInstance(cursor);
                            list.add(dto);
                        } catch (Exception ex) {
                            Log.e("Dao", "Could not instantiate object", ex);
                        }
                    } while (cursor.moveToNext());
                }
                // The filler always closes the cursor, so callers must not use it after fill.
                if (cursor != null) {
                    cursor.close();
                }
                return list;
            }
        };
        return filler;
    }
    
    /**
     * Saves the dto in the database, either as insert - if the ID is -1, or as a update
     * of an existing object
     *
     * @param dto  the dto to save
     */
    public void save(final T dto) {
        // An ID of -1 marks a DTO that has never been stored. The insert returns the new row ID,
        // which is written back into the DTO, so later saves of the same object update that row.
        if (dto.getId() == -1) {
            ContentValues values = dto.getContentValues();
            // remove existing IDs in values so that the database can assign a new ID
            values.remove(idColName);
            dto.setId(dbUtility.insert(getTableName(), null, values));
        } else {
            // Updates match on the ID column only. If no row has this ID, nothing is changed and
            // no error is raised.
            String[] args = { Long.toString(dto.getId()) };
            dbUtility.update(getTableName(), dto.getContentValues(), idColName + "=?", args);
        }
    }

    /**
     * Saves a List of dto objects inside one transaction.
     *
     * @param dto  the List of DTOs to save
     */
    public void save(final List<T> dto) {
        // All saves share one transaction. If any save throws, setTransactionSuccessful is skipped
        // and endTransaction rolls back every row written in this call.
        dbUtility.getDb().beginTransaction();
        try {
            for (T t : dto) {
                save(t);
            }
            dbUtility.getDb().setTransactionSuccessful();
        } finally {
            dbUtility.getDb().endTransaction();
        }
    }

    /**
     * Deletes a record from a table based on the ID inside of the dto.
     * @param dto  DTO identifying the database record to delete
     * @return true if the dto has been deleted, false if nothing has been removed.
     */
    public boolean delete(final T dto) {
        String[] args = { Long.toString(dto.getId()) };
        int affectedRows = dbUtility.delete(getTableName(), idColName + "=?", args);
        return affectedRows == 0 ? false : true;
    }

    /**
     * Gets all entries of the table in the database as cursor.
     *
     * @return the select all cursor
     */
    public Cursor getSelectAllCursor() {
        // The caller owns the returned cursor and must close it.
        return dbUtility.query(true, getTableName(), null, null, null, null, null, null, null);
    }

    /**
     * Selects all records in the table as list.
     *
     * @return select all as list
     */
    public List<T> selectAll() {
        Cursor cursor = dbUtility.query(true, getTableName(), null, null, null, null, null, null, null);
        return getDtoFiller().fill(cursor);
    }

    /**
     * Gets a entry by its ID.
     *
     * @param id  ID for which the entry is fetched from the database
     * @return the DTO containing the data of the matching entry
     */
    public T selectById(final long id) {
        Cursor cursor = dbUtility.query(true, getTableName(), null, idColName + "= ?", new String[] {id + ""}, null, null,
                null, null);
        List<T> dtoEntries = getDtoFiller().fill(cursor);
        // Returns null when no row has this ID.
        return dtoEntries == null || dtoEntries.size() < 1 ? null : dtoEntries.get(0);
    }

    /**
     * Selects an List of dto entries based on the array of IDs passed in the method parameter.
     *
     * @param ids  IDs for records that are supposed to be fetched.
     * @return a List of dto objects matching the IDs in the method parameter.
     */
    public List<T> selectByIds(final Long[] ids) {
        // Runs one query per ID and keeps the order of the array. IDs with no row are dropped, and
        // duplicate IDs give duplicate entries. The array and its elements must be non-null.
        List<T> dtoEntries = new ArrayList<T>();
        for (Long id : ids) {
            T dtoEntry = selectById(id);
            if (dtoEntry != null) {
                dtoEntries.add(dtoEntry);
            }
        }
        return dtoEntries;
    }

    /**
     * Count all records in a given table.
     *
     * @return number of records in the table
     */
    public long countAll() {
        // count(*) always returns exactly one row, so moveToFirst and getLong(0) hold even for an
        // empty table, which gives 0.
        String sql = "SELECT count(*) FROM " + getTableName();
        Cursor cursor = dbUtility.getDb().rawQuery(sql, null);
        cursor.moveToFirst();
        long numberOfRows = cursor.getLong(0);
        cursor.close();
        return numberOfRows;
    }

    /**
     * Gets the database utility object associated with the dao.
     *
     * @return the DB utility
     */
    protected DbUtility getDbUtility() {
        return dbUtility;
    }

}
