/*
 * Gives every listener callback an empty body, so a subclass overrides only the events it needs.
 * Callbacks that are not overridden do nothing, so events such as reportProblem are silently
 * dropped unless a subclass handles them. The class is abstract and is used only through a
 * subclass.
 */
package ch.garsator.upnpplayer.file;

import ch.garsator.upnpplayer.dto.MoveableFile;

public abstract class LocalStorageSynchroniserListenerAdapter implements LocalStorageSynchroniserListener {

    public void startSynchronising() {
    }

    public void endSynchronising() {
    }

    public void startDeletionOfSongs(int totalNumberToDelete) {
    }

    public void endDeletionOfSongs(int totalNumberDeleted) {
    }

    public void startDownloading(long totalNumberOfBytes, int totalNumberOfSongs) {
    }

    public void endDownloading(long totalNumberOfDownloadedBytes, int totalNumberOfDownloadedSongs) {
    }

    public void progressDownloading(long totalNumberOfDownloadedBytes, int totalNumberOfDownloadedSongs) {
    }

    public void reportProblem(String text, Throwable t) {
    }

    public void fileCompleted(MoveableFile file) {
    }
}
