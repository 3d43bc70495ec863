/*
 * Synchronises songs from folders on the device's storage. Builds the folder list from the
 * server's comma-separated path setting, gathers the files returned by FileUtils.getAllMp3Files,
 * and reads each file's tags into a song. Songs are handed to the base class in batches of
 * CHUNK_SIZE. After every file it checks the per-server abort flag held by the shared
 * DownloadContext; a cancel stops the run without the finish step, so songs saved so far stay and
 * nothing is deleted.
 */
package ch.garsator.upnpplayer.context.download.tagsync;

import android.os.Environment;
import android.util.Log;

import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.context.download.DownloadContext;
import ch.garsator.upnpplayer.context.download.EventSender;
import ch.garsator.upnpplayer.dto.DtoServer;
import ch.garsator.upnpplayer.dto.DtoSong;
import ch.garsator.upnpplayer.util.FileUtils;
import ch.garsator.upnpplayer.util.entagged.AudioFile;
import ch.garsator.upnpplayer.util.entagged.AudioFileIO;
import ch.garsator.upnpplayer.util.entagged.Tag;
import ch.garsator.upnpplayer.util.entagged.exceptions.CannotReadException;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class LocalStorageSongSynchroniser extends AbstractSongSynchroniser {

    private static String LOG_TAG = "LocalStorageSongSynchroniser";

    /**
     * Batch size in stored songs, not in files visited, since unreadable files add nothing to the
     * batch.
     */
    public static final long CHUNK_SIZE                                     = 50;

    private DownloadContext  context                             = GarsatorUPnPPlayerApplication.getInstance().getDownloadContext();

    @Override
    public void synchronise(DtoServer server, EventSender eventSender, Object source) {
        initialize(server, eventSender, source);
        // Entries are not trimmed. For example "Music,/sdcard/Podcasts" yields the external
        // storage's Music folder and /sdcard/Podcasts, while entries that do not exist or are not
        // directories are dropped without a message.
        String[] pathParts = server.getPathToAllSongs().split(",");
        List<File> startFolder = new ArrayList<File>();
        for (String folder : pathParts) {
            File file;
            if (folder.startsWith("/")) {
                file = new File(folder);
            } else {
                file = new File(Environment.getExternalStorageDirectory(), folder);
            }

            if (file.exists() && file.isDirectory()) {
                startFolder.add(file);
            }
        }
        List<File> songs = FileUtils.getAllMp3Files(startFolder);
        int totalSize = songs.size();
        Log.d(LOG_TAG, "Found files: " + songs.size());
        // counter counts every file visited, readable or not, so progress moves on even for
        // skipped files. For 120 readable files, batches go out at files 50 and 100, and the last
        // 20 songs go out after the loop with counter 120.
        int counter = 0;
        List<DtoSong> dtoSongs = new ArrayList<DtoSong>();
        for (File mp3File : songs) {
            counter++;
            DtoSong dtoSong = createSong(server, mp3File);
            if (dtoSong != null) {
                dtoSongs.add(dtoSong);
            }
            if (dtoSongs.size() == CHUNK_SIZE) {
                updateWhenDataLoaded(server, eventSender, source, dtoSongs, counter, totalSize);
                // The same list object is reused for the next batch; it is safe to clear because
                // updateWhenDataLoaded has already saved it.
                dtoSongs.clear();
            }
            // Checked after every file. A cancel ends the run: nothing more is stored or finished.
            boolean cancelRequested = checkForCancelRequested(server, eventSender, source);
            if (cancelRequested) {
                // checkForCancelRequested has already sent the cancel; clearing the flag keeps the
                // next run from stopping at once.
                resetCancelFlag(server);
                return;
            }
        }
        if (!dtoSongs.isEmpty()) {
            updateWhenDataLoaded(server, eventSender, source, dtoSongs, counter, totalSize);
        }
        // The flag is cleared both before and after the finish step, so a cancel requested during
        // that step is also discarded.
        resetCancelFlag(server);
        updateWhenLoadingFinished(server, eventSender, source);
        resetCancelFlag(server);
    }

    /**
     * Package-private, like checkForCancelRequested.
     */
    void resetCancelFlag(DtoServer server) {
        context.setAbortRequest(server.getUpnpId(), false);
    }

    boolean checkForCancelRequested(DtoServer server, EventSender eventSender, Object source) {
        boolean result = context.getAbortRequest(server.getUpnpId());
        Log.i(LOG_TAG, "Cancel requested: " + result);
        if (result) {
            updateWhenLoadingCanceled(server, eventSender, source);
            return true;
        }
        return false;
    }

    private DtoSong createSong(DtoServer server, File mp3File) {

        try {
            AudioFile audioFile = AudioFileIO.read(mp3File);
            Tag tag = audioFile.getTag();
            String name = tag.getFirstTitle();
            String artist = tag.getFirstArtist();
            String album = tag.getFirstAlbum();
            String year = tag.getFirstYear();
            String trackNrStr = tag.getFirstTrack();
            String genre = tag.getFirstGenre();
            Integer trackNr = parseTrackNr(trackNrStr);

            return new DtoSong(-1, name, artist, album, year, trackNr, genre, new URL("file:///"), new URL("file://" + mp3File.getPath()), 0, 0, server.getId(),
                    0, 1);
        } catch (CannotReadException e) {
            Log.e(LOG_TAG, "Can not read mp3File: " + mp3File.toString());
            Log.e(LOG_TAG, "Errormessage was: " + e.getMessage());
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Can not create url");
            Log.e(LOG_TAG, "Errormessage was: " + e.getMessage());
        }
        return null;
    }

    // Falls back to the first number of values like "3/12"; -1 if none can be read
    private Integer parseTrackNr(String trackNrStr) {
        Integer trackNr;
        try {
            trackNr = Integer.parseInt(trackNrStr);
        } catch (NumberFormatException e) {
            Log.w(LOG_TAG, "Can not parse integer from string");
            Log.w(LOG_TAG, "Errormessage was: " + e.getMessage());
            // Examples: "3/12" gives the token "3" and the result 3, "07-12" gives 7, a blank
            // string has no tokens and gives -1, and "A7" gives a token that fails to parse and so
            // also gives -1.
            StringTokenizer tokenizer = new StringTokenizer(trackNrStr, ",/-_ ");
            if (!tokenizer.hasMoreTokens()) {
                trackNr = -1;
            } else {
                String nrStr = tokenizer.nextToken();
                try {
                    trackNr = Integer.parseInt(nrStr);
                } catch (NumberFormatException inner) {
                    Log.w(LOG_TAG, "Can not parse integer from string");
                    Log.w(LOG_TAG, "Errormessage was: " + inner.getMessage());
                    trackNr = -1;
                }
            }
        }
        return trackNr;
    }
}
