package ch.garsator.upnpplayer.db.dao;

import android.database.Cursor;

import java.util.List;

/**
 * filler for DTOs
 * 
 *
 * @param <T>  type of DTO
 */
public abstract class DtoFiller<T extends AbstractDbDto> {

    /**
     * Fill list with content of cursor
     * 
     * @param cursor  cursor with information to fill the list with
     * @return the list with content of cursor
     */
    public abstract List<T> fill(final Cursor cursor);

}
