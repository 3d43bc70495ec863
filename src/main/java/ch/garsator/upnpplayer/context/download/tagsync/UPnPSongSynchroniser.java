/*
 * Synchronises with a UPnP media server known to the application's UPnP service. If the service
 * has no media server for the UPnP id, the method returns without storing anything or sending any
 * event. Otherwise it calls initialize and splits the path setting on "/" into parts for a
 * MediaServerDataLoader. The loader's listener forwards each callback to the matching base-class
 * update method. Data and finish callbacks reload the server from the database by its UPnP id,
 * while failure and cancel use the server object that was passed in.
 */
package ch.garsator.upnpplayer.context.download.tagsync;

import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.context.download.EventSender;
import ch.garsator.upnpplayer.context.download.tagsync.upnp.MediaServerDataLoader;
import ch.garsator.upnpplayer.context.download.tagsync.upnp.MediaServerDataLoaderListener;
import ch.garsator.upnpplayer.db.DbUtility;
import ch.garsator.upnpplayer.dto.DtoServer;
import ch.garsator.upnpplayer.dto.DtoSong;
import ch.garsator.upnpplayer.dto.MediaServer;

import java.util.List;

public class UPnPSongSynchroniser extends AbstractSongSynchroniser {

    /**
     * The base class keeps its own copies of these private, so this class fetches them again.
     */
    private static DbUtility dbUtility = GarsatorUPnPPlayerApplication.getInstance().getDbUtility();
    private static GarsatorUPnPPlayerApplication app = GarsatorUPnPPlayerApplication.getInstance();

    @Override
    public void synchronise(final DtoServer server, final EventSender eventSender, final Object source) {

        final MediaServer mediaServer = app.getUpnpService().getMediaServer(server.getUpnpId());
        if (mediaServer != null) {
            initialize(server, eventSender, source);

            // A null or empty path setting leaves the array null, and it is passed to the loader
            // that way.
            String[] pathToAllSongs = null;
            if (server.getPathToAllSongs() != null && !"".equals(server.getPathToAllSongs())) {
                pathToAllSongs = server.getPathToAllSongs().split("/");
            }

            MediaServerDataLoader dataLoader = new MediaServerDataLoader(mediaServer, app.getUpnpService().getControlPoint(), pathToAllSongs);
            dataLoader.loadData(new MediaServerDataLoaderListener() {

                @Override
                public void loadingFinished(MediaServer mediaServer) {
                    // Works with the database row for this server, which initialize has already
                    // stored or found.
                    DtoServer server = dbUtility.getServerDao().selectByUpnpId(mediaServer.getServerId());
                    updateWhenLoadingFinished(server, eventSender, source);
                }

                @Override
                public void dataLoaded(MediaServer mediaServer, List<DtoSong> loadedSongs, long totalNumberOfLoadedSongs, long totalEntries) {
                    DtoServer server = dbUtility.getServerDao().selectByUpnpId(mediaServer.getServerId());
                    updateWhenDataLoaded(server, eventSender, source, loadedSongs, totalNumberOfLoadedSongs, totalEntries);
                }

                @Override
                public void loadingFailed(String errorMessage) {
                    updateWhenLoadingFailed(server, eventSender, source, errorMessage);
                }

                // Belongs to this listener instance, so each synchronise call gets its own
                // one-time cancel guard.
                private boolean canceled;

                @Override
                public void loadingCanceled() {
                    // Each loading thread that sees the cancel calls this; the run is cancelled once.
                    if (!canceled) {
                        canceled = true;
                        updateWhenLoadingCanceled(server, eventSender, source);
                    }
                }

                // The start folder that was found is ignored here.
                @Override
                public void foundStartFolder(String[] pathToAllSongsParts) {
                }

            });
        }
    }
}
