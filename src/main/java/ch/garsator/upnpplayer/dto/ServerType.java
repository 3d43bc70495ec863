/*
 * Server kinds, looked up by their ordinal index; an id out of range throws
 * ArrayIndexOutOfBoundsException.
 */
package ch.garsator.upnpplayer.dto;

public enum ServerType {
    UPNP_SERVER, LOCAL_STORAGE, FTP_SERVER;
    
    public static ServerType getById(int id) {
        return ServerType.values()[id];
    }
    
}
