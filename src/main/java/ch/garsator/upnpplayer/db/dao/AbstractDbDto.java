package ch.garsator.upnpplayer.db.dao;

import android.content.ContentValues;

/**
 * Base of the DTOs stored in a table with an _id column.
 */
public abstract class AbstractDbDto {

    /**
     * -1 until the row is stored; AbstractDao.save inserts a DTO with this ID.
     */
    private long id = -1;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Gets the column values of this DTO, keyed by the column names of its table.
     *
     * @return the values to insert or update
     */
    public abstract ContentValues getContentValues();

    /**
     * Two DTOs of the same class are equal when their IDs are equal, so a freshly loaded copy
     * matches a stored one.
     */
    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass() && ((AbstractDbDto) obj).id == id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
