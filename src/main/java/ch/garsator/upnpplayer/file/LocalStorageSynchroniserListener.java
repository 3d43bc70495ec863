/*
 * Callbacks a LocalStorageSynchroniser raises during a run: start, then the deletion pair (only in
 * OVERWRITE mode), then download start, progress and per-file completion, then download end and
 * run end. Progress and completion calls come from the download worker threads.
 */
package ch.garsator.upnpplayer.file;

import ch.garsator.upnpplayer.dto.MoveableFile;

public interface LocalStorageSynchroniserListener {

    public void startSynchronising();

    public void endSynchronising();

    public void startDeletionOfSongs(int totalNumberToDelete);

    public void endDeletionOfSongs(int totalNumberDeleted);

    public void startDownloading(long totalNumberOfBytes, int totalNumberOfSongs);

    public void endDownloading(long totalNumberOfDownloadedBytes, int totalNumberOfDownloadedSongs);

    public void progressDownloading(long totalNumberOfDownloadedBytes, int totalNumberOfDownloadedSongs);

    public void reportProblem(String text, Throwable t);

    public void fileCompleted(MoveableFile file);

}
