/*
 * Brings a local folder in line with a list of remote files. On a background thread it compares
 * the files under the root folder with the wanted local paths, optionally deletes files not on the
 * list, then downloads the missing ones with several worker threads. calculateDifferences splits
 * the work into a delete list and a download list, and dropFiles and downloadSongs act on those
 * lists. Worker threads share one FileDownloader, which hands out songs and keeps the byte and
 * song counters under its own lock. Every stage reports through sendEvent, so listeners are called
 * from the launcher thread and from the download threads.
 */
package ch.garsator.upnpplayer.file;

import ch.garsator.upnpplayer.dto.MoveableFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;

public class LocalStorageSynchroniser {
    /**
     * Listeners are called on the thread that raises the event, not on the thread that registered
     * them.
     */
    private List<LocalStorageSynchroniserListener> listeners = new ArrayList<LocalStorageSynchroniserListener>();

    /**
     * Wanted files, each with a local path taken relative to rootDir; entries with the same local
     * path count once.
     */
    private List<? extends MoveableFile> moveList;
    private File rootDir;
    private DownloadMode mode;

    public LocalStorageSynchroniser(List<? extends MoveableFile> moveList, File rootDir, DownloadMode mode) {
        this.moveList = moveList;
        this.rootDir = rootDir;
        this.mode = mode;
    }

    public void addListener(LocalStorageSynchroniserListener listener) {
        listeners.add(listener);
    }

    public void removeListener(LocalStorageSynchroniserListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns at once and does the work on a daemon thread, which does not keep the JVM alive.
     * Events arrive in the order start, deletion (only in OVERWRITE mode), download, end.
     */
    public void startSynchronisation(final int numberOfDownloadThreads) {
        Thread launcher = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                sendEvent(new SynchroniseEvent(SynchroniseEventType.START_SYNCHRONISATION));
                List<File> songsToDelete = new ArrayList<File>();
                List<MoveableFile> songsToDownLoad = new ArrayList<MoveableFile>();
                // Both lists are filled before anything changes on disk, so deletion and download
                // act on one snapshot of the folder.
                calculateDifferences(songsToDelete, songsToDownLoad);
                // In ADD mode files missing from the move list are kept, and only downloads
                // happen.
                if(mode == DownloadMode.OVERWRITE) {
                    dropFiles(songsToDelete);
                }
                downloadSongs(songsToDownLoad, numberOfDownloadThreads);
                sendEvent(new SynchroniseEvent(SynchroniseEventType.END_SYNCHRONISATION));
            }
        }, "LocalSynchroniser");
        launcher.setDaemon(true);
        launcher.start();
    }

    /**
     * Merges two sorted sequences: every file under rootDir, and every move-list entry resolved
     * against rootDir. Example: the store holds root/a and root/c and the move list holds a and b.
     * Entry a matches file a, so both sides advance. Entry b sorts before file c, so b is queued
     * for download and the move list runs out. The next pass then queues c for deletion.
     */
    void calculateDifferences(List<File> songsToDelete, List<MoveableFile> songsToDownLoad) {
        SortedSet<File> sortedFilesInStore = new TreeSet<File>();
        getAllFilesInDir(rootDir, sortedFilesInStore);
        // getAllFilesInDir adds rootDir itself when it is not a directory, for example when it
        // does not exist yet, and rootDir must never be queued for deletion.
        sortedFilesInStore.remove(rootDir);
        // This comparator also drops entries whose local path repeats, so each path is downloaded
        // at most once.
        SortedSet<MoveableFile> sortedMoveList = new TreeSet<MoveableFile>(new Comparator<MoveableFile>() {
            @Override
            public int compare(MoveableFile o1, MoveableFile o2) {
                return o1.getLocalPath().compareTo(o2.getLocalPath());
            }
        });
        sortedMoveList.addAll(moveList);

        Iterator<MoveableFile> sortedMoveListIterator = sortedMoveList.iterator();
        Iterator<File> sortedFilesInStoreIterator = sortedFilesInStore.iterator();

        MoveableFile currentMoveListItem = getNextItem(sortedMoveListIterator);
        File currentFilesInStoreItem = getNextItem(sortedFilesInStoreIterator);

        // Walk both sorted sequences in parallel: files only in the store are deleted,
        // entries only in the move list are downloaded, matching ones are kept.
        while(currentMoveListItem != null || currentFilesInStoreItem != null) {
            // Once one side is exhausted, the rest of the other side is queued in one sweep, and
            // the null checks below skip the remaining steps.
            if(currentMoveListItem == null) {
                while(currentFilesInStoreItem != null) {
                    songsToDelete.add(currentFilesInStoreItem);
                    currentFilesInStoreItem = getNextItem(sortedFilesInStoreIterator);
                }
            }
            if(currentFilesInStoreItem == null) {
                while(currentMoveListItem != null) {
                    songsToDownLoad.add(currentMoveListItem);
                    currentMoveListItem = getNextItem(sortedMoveListIterator);
                }
            }

            if(currentFilesInStoreItem != null && currentMoveListItem != null) {
                // Only the store side advances here, so it can run out; isFileSmallerThanMoveable
                // returns false for a null file, which ends the loop.
                while(isFileSmallerThanMoveable(currentFilesInStoreItem, currentMoveListItem)) {
                    songsToDelete.add(currentFilesInStoreItem);
                    currentFilesInStoreItem = getNextItem(sortedFilesInStoreIterator);
                }
            }

            if(currentFilesInStoreItem != null && currentMoveListItem != null) {
                // Equal paths mean the file is already present, so nothing is queued and both
                // sides advance.
                if(isFileEqualMoveable(currentFilesInStoreItem, currentMoveListItem)) {
                    currentFilesInStoreItem = getNextItem(sortedFilesInStoreIterator);
                    currentMoveListItem = getNextItem(sortedMoveListIterator);
                }
            }

            if(currentFilesInStoreItem != null && currentMoveListItem != null) {
                // Only the move list advances here; isMoveableSmallerThanFile returns false for a
                // null entry.
                while(isMoveableSmallerThanFile(currentFilesInStoreItem, currentMoveListItem)) {
                    songsToDownLoad.add(currentMoveListItem);
                    currentMoveListItem = getNextItem(sortedMoveListIterator);
                }
            }
        }
    }

    /**
     * Returns null instead of throwing when the iterator is exhausted; null marks the end of a
     * sequence in the merge.
     */
    private <T> T getNextItem(Iterator<T> currentFileIterator) {
        T next = null;
        if(currentFileIterator.hasNext()) {
            next = currentFileIterator.next();
        }
        return next;
    }

    /**
     * Compares against the entry's full path under rootDir, so it lines up with the File objects
     * collected from disk.
     */
    private boolean isMoveableSmallerThanFile(File file, MoveableFile moveAble) {
        return moveAble != null && file.compareTo(new File(rootDir, moveAble.getLocalPath())) > 0;
    }

    private boolean isFileSmallerThanMoveable(File file, MoveableFile moveAble) {
        return file != null && file.compareTo(new File(rootDir, moveAble.getLocalPath())) < 0;
    }

    private boolean isFileEqualMoveable(File file, MoveableFile moveAble) {
        return file.compareTo(new File(rootDir, moveAble.getLocalPath())) == 0;
    }

    /**
     * Totals the sizes first, so START_DOWNLOAD carries the expected byte and song counts. With
     * zero threads the latch starts at zero, await returns at once and nothing is downloaded. A
     * negative count makes the CountDownLatch constructor throw.
     */
    private void downloadSongs(List<MoveableFile> songsToDownload, int numberOfThreads) {
        long bytesToDownload = 0;
        for (MoveableFile song : songsToDownload) {
            bytesToDownload += song.getSize();
        }
        sendEvent(new SynchroniseEvent(SynchroniseEventType.START_DOWNLOAD, bytesToDownload, songsToDownload.size()));

        final CountDownLatch latch = new CountDownLatch(numberOfThreads);
        // All threads share this one downloader and take songs from its iterator, so each song is
        // fetched by only one thread.
        FileDownloader downloader = new FileDownloader(songsToDownload, latch);
        for (int i = 1; i <= numberOfThreads; i++) {
            Thread downloadThread = new Thread(downloader, "downloadThread-" + i);
            downloadThread.setDaemon(true);
            downloadThread.start();
        }
        try {
            // Each worker counts down once when it finishes, so this waits until every thread has
            // run out of songs. The latch also makes the workers' counter updates visible to this
            // thread.
            latch.await();
        } catch (InterruptedException e) {
            // After an interruption END_DOWNLOAD is still sent, with the counts reached so far.
            sendEvent(new SynchroniseEvent(SynchroniseEventType.REPORT_PROBLEM, "Interrupt while waiting for download completion.", e));
        }

        sendEvent(new SynchroniseEvent(SynchroniseEventType.END_DOWNLOAD, downloader.downloadedBytes, downloader.numberOfDownloadedSongs));
    }

    private class FileDownloader implements Runnable {
        private int numberOfDownloadedSongs = 0;
        private long downloadedBytes = 0;
        private Iterator<MoveableFile> iterator;
        private CountDownLatch synchroLatch;

        private FileDownloader(List<MoveableFile> songsToDownload, CountDownLatch synchroLatch) {
            iterator = songsToDownload.iterator();
            this.synchroLatch = synchroLatch;
        }

        /**
         * Synchronized because all worker threads draw from one iterator.
         */
        private synchronized MoveableFile getNextSong() {
            return iterator.hasNext() ? iterator.next() : null;
        }

        private void downloadCompleted(MoveableFile song) {
            SynchroniseEvent event;
            // The event is built inside the lock so it holds a consistent count. It is sent
            // outside the lock, so listener code does not run while the lock is held.
            synchronized (this) {
                numberOfDownloadedSongs++;
                event = new SynchroniseEvent(SynchroniseEventType.FILE_COMPLETED, song, numberOfDownloadedSongs);
            }
            sendEvent(event);
        }

        /**
         * Called after every chunk. The song count in the event is the number of songs finished so
         * far, not including the current one.
         */
        private void downloadInProgressCompleted(int numberOfBytes) {
            SynchroniseEvent event;
            synchronized (this) {
                downloadedBytes += numberOfBytes;
                event = new SynchroniseEvent(SynchroniseEventType.PROGRESS_DOWNLOAD, downloadedBytes, numberOfDownloadedSongs);
            }
            sendEvent(event);
        }

        @Override
        public void run() {
            try {
                MoveableFile nextSongToDownload;
                // A failed song is reported and the thread moves on to the next one; the finally
                // counts the latch down even if something escapes the loop.
                while ((nextSongToDownload = getNextSong()) != null) {
                    try {
                        downloadSong(nextSongToDownload);
                    } catch (Exception ex) {
                        sendEvent(new SynchroniseEvent(SynchroniseEventType.REPORT_PROBLEM, "Download failed " + ex.getMessage(), ex));
                    }
                }
            } finally {
                synchroLatch.countDown();
            }
        }

        /**
         * Only a fully copied song raises FILE_COMPLETED. Any exception goes up to run, which
         * reports it.
         */
        private void downloadSong(MoveableFile songToDownload) throws Exception {
            InputStream inputStream = songToDownload.getSourceURL().openStream();
            try {
                // Rejects local paths that resolve outside rootDir before any folder or file is
                // created.
                File targetFile = resolveInsideRoot(songToDownload.getLocalPath());
                targetFile.getParentFile().mkdirs();
                targetFile.createNewFile();
                // Opening the stream truncates an existing file, so a file with the same name is
                // overwritten, not appended to.
                FileOutputStream fileOutputStream = new FileOutputStream(targetFile);
                // 500 * 1024 = 512000 bytes per read. Each read raises a progress event, so a
                // smaller buffer means more events.
                final int size = 500 * 1024; // ~ 500kByte
                byte[] buffer = new byte[size];

                boolean copied = false;
                try {
                    int readBytes;
                    while ((readBytes = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, readBytes);
                        downloadInProgressCompleted(readBytes);
                    }
                    copied = true;
                } finally {
                    fileOutputStream.close();
                    // A partly written file is removed, or the next synchronisation would keep it.
                    if (!copied) {
                        targetFile.delete();
                    }
                }
            } finally {
                inputStream.close();
            }

            downloadCompleted(songToDownload);
        }
    }

    /**
     * Both paths are made canonical, so ".." parts and symbolic links are resolved before the
     * check. Example: "a/../../x" under /music resolves to /x and throws. The separator is
     * appended so that a sibling such as /music2 does not pass for root /music.
     */
    private File resolveInsideRoot(String localPath) throws IOException {
        String basePath = rootDir.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        File target = new File(rootDir, localPath).getCanonicalFile();
        if (!target.getPath().startsWith(basePath)) {
            throw new IOException("Local path is outside of the target folder: " + localPath);
        }
        return target;
    }

    /**
     * The reported count is the number of files actually deleted; a failed delete is neither
     * counted nor reported as a problem.
     */
    private void dropFiles(List<File> filesToDrop) {
        sendEvent(new SynchroniseEvent(SynchroniseEventType.START_DELETION, filesToDrop.size()));
        int deletedFiles = 0;
        for (File fileToDelete : filesToDrop) {
            if(fileToDelete.delete()) {
                deletedFiles++;
                // Remove parent folders up to the root that became empty
                File parentFolder = fileToDelete.getParentFile();
                // Walks up from the deleted file's folder and deletes each folder that is now
                // empty; a folder that still has entries is kept and the walk continues upward.
                // Files come from getAllFilesInDir, started at rootDir, so the chain of parents
                // reaches rootDir and stops there.
                while(!parentFolder.equals(rootDir)) {
                    if(parentFolder.list().length == 0) {
                        parentFolder.delete();
                    }
                    parentFolder = parentFolder.getParentFile();
                }
            }
        }
        sendEvent(new SynchroniseEvent(SynchroniseEventType.END_DELETION, deletedFiles));
    }


    /**
     * Collects regular files only, recursively. A path that is not a directory, including one that
     * does not exist, is added itself. Unreadable folders, where list returns null, are skipped.
     */
    void getAllFilesInDir(File dir, Collection<File> currentFilesInFolder) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children == null) {
                return;
            }
            for (String element : children) {
                getAllFilesInDir(new File(dir, element), currentFilesInFolder);
            }
        } else {
            currentFilesInFolder.add(dir);
        }
    }

    /**
     * Unpacks params by position, so each event type needs its arguments in the order and boxed
     * types used where it is created. START_DOWNLOAD expects a Long then an Integer, and
     * REPORT_PROBLEM a String then a Throwable. The song count passed with FILE_COMPLETED is not
     * forwarded.
     */
    private void sendEvent(SynchroniseEvent event) {
        for (LocalStorageSynchroniserListener listener : listeners) {
            switch (event.type) {
                case START_SYNCHRONISATION:
                    listener.startSynchronising();
                    break;
                case END_SYNCHRONISATION:
                    listener.endSynchronising();
                    break;
                case START_DELETION:
                    listener.startDeletionOfSongs((Integer) event.params[0]);
                    break;
                case END_DELETION:
                    listener.endDeletionOfSongs((Integer) event.params[0]);
                    break;
                case START_DOWNLOAD:
                    listener.startDownloading((Long) event.params[0], (Integer) event.params[1]);
                    break;
                case PROGRESS_DOWNLOAD:
                    listener.progressDownloading((Long) event.params[0], (Integer)event.params[1]);
                    break;
                case END_DOWNLOAD:
                    listener.endDownloading((Long) event.params[0], (Integer) event.params[1]);
                    break;
                case REPORT_PROBLEM:
                    listener.reportProblem((String)event.params[0], (Throwable)event.params[1]);
                    break;
                case FILE_COMPLETED:
                    listener.fileCompleted((MoveableFile) event.params[0]);
                    break;
            }
        }
    }

    /**
     * Carries the callback's arguments as an untyped array, whose order per type is set by
     * sendEvent.
     */
    private static class SynchroniseEvent {
        private SynchroniseEventType type;
        private Object[] params;

        private SynchroniseEvent(SynchroniseEventType type, Object... params) {
            this.type = type;
            this.params = params;
        }
    }

    private static enum SynchroniseEventType {
        START_SYNCHRONISATION,
        END_SYNCHRONISATION,
        START_DELETION,
        END_DELETION,
        START_DOWNLOAD,
        PROGRESS_DOWNLOAD,
        END_DOWNLOAD,
        REPORT_PROBLEM,
        FILE_COMPLETED
    }
}
