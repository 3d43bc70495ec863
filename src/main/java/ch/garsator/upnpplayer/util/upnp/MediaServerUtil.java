/*
 * Finds the discovered media server that matches a stored server DTO by its UPnP id, and looks up
 * that server's content directory service.
 */
package ch.garsator.upnpplayer.util.upnp;

import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.dto.DtoServer;
import ch.garsator.upnpplayer.dto.MediaServer;

import java.util.List;

import org.teleal.cling.model.meta.RemoteService;
import org.teleal.cling.model.types.ServiceId;

public class MediaServerUtil {
    private static final ServiceId CONTENT_DIRECTORY_ID = new ServiceId("upnp-org", "ContentDirectory");

    public static MediaServer getMediaServerForServerDto(DtoServer serverDto) {
        List<MediaServer> mediaServerList = GarsatorUPnPPlayerApplication.getInstance().getUpnpService()
                .getMediaServerList();
        for (MediaServer mediaServer : mediaServerList) {
            // The first server in the service's list whose id equals the DTO's UPnP id is
            // returned; if none matches, the method returns null.
            if (mediaServer.getServerId().equals(serverDto.getUpnpId())) {
                return mediaServer;
            }
        }
        return null;
    }

    public static RemoteService getContentDirectoryService(MediaServer mediaServer) {
        return mediaServer.getDevice().findService(CONTENT_DIRECTORY_ID);
    }
}
