/*
 * Base for copying a server's song list into the local database while reporting progress through
 * an EventSender. A subclass's synchronise calls initialize first. initialize stores the server or
 * loads its stored copy, records the start time and clears the synchronisation flag of that
 * server's songs. Each batch of songs then goes through updateWhenDataLoaded, which saves them
 * with the flag set. The run ends in exactly one of three ways: updateWhenLoadingFinished deletes
 * removed songs and records the result, while the failure and cancel methods only mark the server.
 * The startTime field is per instance, so elapsed time is measured from this object's own
 * initialize call.
 */
package ch.garsator.upnpplayer.context.download.tagsync;

import android.util.Log;

import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.context.download.DownloadType;
import ch.garsator.upnpplayer.context.download.EventSender;
import ch.garsator.upnpplayer.context.download.EventType;
import ch.garsator.upnpplayer.context.download.ProgressMessage;
import ch.garsator.upnpplayer.db.DbUtility;
import ch.garsator.upnpplayer.dto.DtoServer;
import ch.garsator.upnpplayer.dto.DtoSong;
import ch.garsator.upnpplayer.ui.UiUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractSongSynchroniser {

    private static String LOG_TAG = "TagParsing";
    /**
     * Both static fields are read once, when the class is first initialised, so the application
     * instance must already exist by then.
     */
    private static DbUtility dbUtility = GarsatorUPnPPlayerApplication.getInstance().getDbUtility();
    private static GarsatorUPnPPlayerApplication app = GarsatorUPnPPlayerApplication.getInstance();
    public static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Set by initialize and read by updateWhenDataLoaded to report elapsed milliseconds; it stays
     * 0 until initialize runs.
     */
    private long startTime = 0l;

    public abstract void synchronise(DtoServer server, EventSender eventSender, Object source);

    protected void initialize(DtoServer server, EventSender eventSender, Object source) {
        Log.d(LOG_TAG, "Synchronise Server: " + server.getServerName());
        // Reassigning the parameter only changes which object the rest of this method uses; the
        // caller keeps its own server object.
        DtoServer serverDbDto = dbUtility.getServerDao().selectByUpnpId(server.getUpnpId());
        if (serverDbDto == null) {
            dbUtility.getServerDao().save(server);
        } else {
            server = serverDbDto;
        }

        // The START event carries an all-zero progress message.
        ProgressMessage msg = new ProgressMessage(0, 0, 0, 0);
        startTime = System.currentTimeMillis();
        eventSender.sendEvent(EventType.START, DownloadType.SERVER_SYNCHRONISATION, msg, source);

        // The song DAO's return value is logged as the number of songs this server has in the
        // database.
        int count = dbUtility.getSongDao().clearSynchronisationFlag(server);
        Log.d(LOG_TAG, "Number of songs in DB: " + count);

    }

    protected void updateWhenLoadingFinished(DtoServer server, EventSender eventSender, Object source) {
        // Deleting first means hasSongs and countAllSongs below see the database after the
        // removal.
        int numberOfDeletedSongs = dbUtility.getSongDao().deleteRemovedSongs(server);
        Log.d(LOG_TAG, "Number of songs removed from DB: " + numberOfDeletedSongs);
        server.setLastSync(new Date());
        boolean songsLoaded = dbUtility.getSongDao().hasSongs(server);
        if (songsLoaded) {
            server.setSyncState(DtoServer.SyncState.SYNC_OK);
            int numberOfStoredSongs = dbUtility.getSongDao().countAllSongs(server);
            server.setMessage("Syncronization completed with " + numberOfStoredSongs + " songs");
        } else {
            server.setSyncState(DtoServer.SyncState.SYNC_EMPTY);
            server.setMessage("Syncronization returned no results");
        }
        dbUtility.getServerDao().save(server);
        // END always reports 100 percent, whatever the last PROGRESS event said.
        ProgressMessage msg = new ProgressMessage(100, 0, 0, 0);
        eventSender.sendEvent(EventType.END, DownloadType.SERVER_SYNCHRONISATION, msg, source);
    }

    protected void updateWhenDataLoaded(DtoServer server, EventSender eventSender, Object source, List<DtoSong> loadedSongs, long totalNumberOfLoadedSongs, long totalEntries) {

        // The message is built before the database work below, so its elapsed time does not
        // include storing this batch.
        int percentage = UiUtility.getPercentage(totalNumberOfLoadedSongs, totalEntries);
        long currentTime = System.currentTimeMillis();

        ProgressMessage msg = new ProgressMessage(percentage, (currentTime - startTime), totalEntries, totalNumberOfLoadedSongs);
        Log.d(LOG_TAG, "Add " + loadedSongs.size() + " songs to server: " + server.getId());
        List<String> urls = new ArrayList<String>();

        for (DtoSong song : loadedSongs) {
            song.setServerId(server.getId());
            urls.add(song.getNameResolvedSongURL().toString());
        }

        // One query fetches every stored song with a URL in this batch; the map then matches them
        // by URL string, and when two stored songs share a URL the later one wins.
        List<DtoSong> songsInDb = dbUtility.getSongDao().selectByUrls(urls);
        Map<String, DtoSong> urlSongMap = new HashMap<String, DtoSong>(loadedSongs.size() * 2);

        for (DtoSong songInDb : songsInDb) {
            urlSongMap.put(songInDb.getNameResolvedSongURL().toString(), songInDb);
        }

        // Reuse the ids of songs already stored so that saving updates them
        for (DtoSong loadedSong : loadedSongs) {
            DtoSong songInDb = urlSongMap.get(loadedSong.getNameResolvedSongURL().toString());
            loadedSong.setSynchronise(1);
            if (songInDb != null) {
                loadedSong.setId(songInDb.getId());
            }
        }
        Log.d(LOG_TAG, "Prepared Songs - ready to store");
        dbUtility.getSongDao().save(loadedSongs);
        Log.d(LOG_TAG, "Stored Songs");

        eventSender.sendEvent(EventType.PROGRESS, DownloadType.SERVER_SYNCHRONISATION, msg, source);
    }

    protected void updateWhenLoadingFailed(DtoServer server, EventSender eventSender, Object source, String errorMessage) {
        server.setSyncState(DtoServer.SyncState.SYNC_FAILED);
        server.setMessage(errorMessage);
        server.setLastSync(new Date());
        dbUtility.getServerDao().save(server);
        // FAILURE carries no progress message, only the error text.
        eventSender.sendEvent(EventType.FAILURE, DownloadType.SERVER_SYNCHRONISATION, null, source, errorMessage, null);
    }

    protected void updateWhenLoadingCanceled(DtoServer server, EventSender eventSender, Object source) {
        // Unlike failure, the stored message is left as it was.
        server.setSyncState(DtoServer.SyncState.SYNC_CANCEL);
        server.setLastSync(new Date());
        dbUtility.getServerDao().save(server);
        eventSender.sendEvent(EventType.CANCEL, DownloadType.SERVER_SYNCHRONISATION, null, source);
    }

}
