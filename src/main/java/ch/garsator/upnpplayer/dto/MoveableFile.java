package ch.garsator.upnpplayer.dto;

import java.net.URL;

/**
 * This interface is used for objects that contain meta data about a file that can be moved from a source URL to
 * a destination within the local file system
 * 
 */
public interface MoveableFile {

    /**
     * 
     * @return the size of the file in bytes
     */
    public long getSize();

    /**
     * Retrieve the source URL
     */
    public URL getSourceURL();

    /**
     * Retrieve the relative local destination path
     */
    public String getLocalPath();

}
