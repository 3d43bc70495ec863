package ch.garsator.upnpplayer.dto;

import android.content.ContentValues;

import ch.garsator.upnpplayer.db.dao.AbstractDbDto;
import ch.garsator.upnpplayer.db.dao.PlaylistDao;

/**
 * Dto which represents a playlist as it is stored in the database.
 */
public class DtoPlayList extends AbstractDbDto {

    private String name;
    private int local;

    public DtoPlayList() {
    }

    public DtoPlayList(long id, String name, int local) {
        setId(id);
        this.name = name;
        this.local = local;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLocal(int local) {
        this.local = local;
    }

    /**
     * Convert this DTO to a content values object.
     * 
     * @see ch.garsator.upnpplayer.db.dao.AbstractDbDto#getContentValues()
     */
    @Override
    public ContentValues getContentValues() {
        final ContentValues ret = new ContentValues();
        ret.put(PlaylistDao.Column.ID.getName(), getId());
        ret.put(PlaylistDao.Column.PLAYLISTNAME.getName(), getName());
        ret.put(PlaylistDao.Column.LOCAL.getName(), local);
        return ret;
    }

    @Override
    public String toString() {
        // The playlist spinner shows this text.
        return getName();
    }
}
