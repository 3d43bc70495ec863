/*
 * Holds one media server's row as stored through ServerDao: its names, UPnP id, host, song path,
 * type, sync state, message and a 0/1 direct-UPnP flag. getContentValues flattens the fields into
 * column values, storing the type as its ordinal, the sync state as its constant name and the last
 * sync date as text from ServerDao.DATE_FORMAT. updateWith copies another instance's fields into
 * this one. SyncState turns the current state into a line for the user, and only its SYNC_OK
 * branch reads lastSync from the server it is given.
 */
package ch.garsator.upnpplayer.dto;

import android.content.ContentValues;

import ch.garsator.upnpplayer.db.dao.AbstractDbDto;
import ch.garsator.upnpplayer.db.dao.ServerDao;

import java.util.Date;

public class DtoServer extends AbstractDbDto {

    /**
     * Integer encoding of the direct-UPnP flag, as kept in directupnp and written to the
     * DIRECT_UPNP column.
     */
    private final static int TRUE_VALUE = 1;
    private final static int FALSE_VALUE = 0;

    private String serverName;
    private String displayname = "";
    // upnpId can be null in case we have a local or ftp server
    private String upnpId = null;
    /**
     * A new server starts as never synchronised, so SyncState.getMessage reports it as not
     * synchronized until the state is changed.
     */
    private SyncState syncState = SyncState.SYNC_NEVER;
    private Date lastSync;
    private String message;
    private String hostName;
    private String pathToAllSongs;
    // server type is upnp per default
    private ServerType serverType = ServerType.UPNP_SERVER;
    /**
     * Starts as TRUE_VALUE, so a server counts as direct UPnP unless it is set otherwise.
     */
    private int directupnp = TRUE_VALUE;

    public DtoServer() {

    }
    
    /**
     * The display name is seeded from the server name here, whereas the no-argument constructor
     * leaves it empty and leaves serverName null.
     */
    public DtoServer(String serverName, String upnpId, ServerType serverType) {
        this.serverName = serverName;
        this.upnpId = upnpId;
        this.serverType = serverType;
        this.displayname = serverName;
    }

    /**
     * Copies every field declared in this class from newInfo, nulls included, so the incoming
     * values fully replace the current ones; the id held by the base class is not touched, so this
     * object keeps its existing id.
     */
    public void updateWith(DtoServer newInfo) {
        serverName = newInfo.serverName;
        serverType = newInfo.serverType;
        hostName = newInfo.hostName;
        lastSync = newInfo.lastSync;
        message = newInfo.message;
        pathToAllSongs = newInfo.pathToAllSongs;
        syncState = newInfo.syncState;
        upnpId = newInfo.upnpId;
        displayname = newInfo.displayname;
        directupnp = newInfo.directupnp;
    }

    public String getDisplayName() {
        return displayname;
    }

    public void setDisplayName(String displayname) {
        this.displayname = displayname;
    }

    public String getServerName() {
        return serverName;
    }

    public void setName(String serverName) {
        this.serverName = serverName;
    }

    public String getUpnpId() {
        return upnpId;
    }

    public void setUpnpId(String upnpId) {
        this.upnpId = upnpId;
    }

    public void setSyncState(SyncState state) {
        this.syncState = state;
    }

    public SyncState getSyncState() {
        return syncState;
    }

    public void setLastSync(Date lastSync) {
        this.lastSync = lastSync;
    }

    public Date getLastSync() {
        return lastSync;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getPathToAllSongs() {
        return pathToAllSongs;
    }

    public void setPathToAllSongs(String pathToAllSongs) {
        this.pathToAllSongs = pathToAllSongs;
    }

    public ServerType getServerType() {
        return serverType;
    }

    public void setServerType(ServerType serverType) {
        this.serverType = serverType;
    }

    public int getDirectUpnp() {
        return directupnp;
    }

    public void setDirectUpnp(int directupnp) {
        this.directupnp = directupnp;
    }

    /**
     * True only when the stored value equals TRUE_VALUE; any other integer given to setDirectUpnp,
     * such as 2 or -1, reads as false.
     */
    public boolean getDirectUpnpBool() {
        return directupnp == TRUE_VALUE;
    }
    
    public void setDirectUpnpBool(boolean value) {
        if (value) {
            directupnp = TRUE_VALUE;
        } else {
            directupnp = FALSE_VALUE;
        }
    }

    /**
     * Each constant supplies its own message text; SYNC_NEVER and SYNC_CANCEL return the same
     * text, so both read as not synchronized.
     */
    public static enum SyncState {
        SYNC_NEVER {
            @Override
            public String getMessage(DtoServer dto) {
                return "Not synchronized";
            }
        },
        SYNC_FAILED {
            @Override
            public String getMessage(DtoServer dto) {
                return "Last update failed";
            }
        },
        SYNC_EMPTY {
            @Override
            public String getMessage(DtoServer dto) {
                return "No songs available";
            }
        },
        SYNC_OK {
            @Override
            public String getMessage(DtoServer dto) {
                // Reads lastSync from dto and formats it with ServerDao.DATE_FORMAT, so lastSync
                // should be set before the state becomes SYNC_OK.
                return "Updated " + ServerDao.DATE_FORMAT.format(dto.getLastSync());
            }
        },
        SYNC_CANCEL {
            @Override
            public String getMessage(DtoServer dto) {
                return "Not synchronized";
            }
        }; // end of enum SyncState

        /**
         * Retrieve the message that can be displayed to the user, depending on the current state of the
         * synchronization
         * 
         * @param dto Must not be null for the OK state!
         */
        public abstract String getMessage(DtoServer dto);

    }

    @Override
    public ContentValues getContentValues() {
        final ContentValues ret = new ContentValues();
        ret.put(ServerDao.Column.ID.getName(), getId());
        ret.put(ServerDao.Column.SERVERNAME.getName(), getServerName());
        ret.put(ServerDao.Column.DISPLAYNAME.getName(), getDisplayName());
        ret.put(ServerDao.Column.UPNPID.getName(), getUpnpId());
        // A missing sync date is stored as SQL null instead of being formatted; otherwise the date
        // is written as text in ServerDao.DATE_FORMAT.
        ret.put(ServerDao.Column.LASTSYNC.getName(), getLastSync() == null ? null : ServerDao.DATE_FORMAT.format(getLastSync()));
        ret.put(ServerDao.Column.HOST_NAME.getName(), getHostName());
        ret.put(ServerDao.Column.PATH_TO_ALL_SONGS.getName(), getPathToAllSongs());
        // Stored as the enum's index, the form that ServerType.getById takes back, so reordering
        // ServerType constants changes what existing rows mean.
        ret.put(ServerDao.Column.SERVER_TYPE.getName(), getServerType().ordinal());
        // Stored by constant name, so renaming a SyncState constant changes the text written for
        // this column.
        ret.put(ServerDao.Column.SYNC_STATE.getName(), getSyncState().name());
        ret.put(ServerDao.Column.MESSAGE.getName(), getMessage());
        ret.put(ServerDao.Column.DIRECT_UPNP.getName(), getDirectUpnp());
        return ret;
    }

    @Override
    public String toString() {
        StringBuilder ret = new StringBuilder("DtoServer [");
        ret.append("serverName=");
        ret.append(serverName);
        ret.append(", displayName=");
        ret.append(displayname);
        ret.append(", upnpId=");
        ret.append(upnpId);
        ret.append(", state=");
        ret.append(syncState);
        ret.append(", lastSync=");
        ret.append(lastSync);
        ret.append(", message=");
        ret.append(message);
        ret.append(", hostName=");
        ret.append(hostName);
        ret.append(", pathToAllSongs=");
        ret.append(pathToAllSongs);
        ret.append(", serverType=");
        ret.append(serverType);
        ret.append(", directUpnp=");
        ret.append(directupnp);
        ret.append("]");
        return ret.toString();
    }

}
