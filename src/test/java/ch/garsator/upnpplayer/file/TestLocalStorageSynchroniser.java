/*
 * Exercises LocalStorageSynchroniser against a real folder on disk. Each test may first lay out
 * files with FileUtils.createTestStructure, then passes a target list of MoveableFile entries to
 * the synchroniser in OVERWRITE mode. It blocks on a CountDownLatch that the endSynchronising
 * listener callback releases, and finally asserts which paths exist under root. Entries are
 * MoveableFileImpl instances whose source URL is the shared testDataFileURL, so setUp must run
 * before any download. One test installs its own URLStreamHandler to simulate a dropped
 * connection.
 */
package ch.garsator.upnpplayer.file;

import ch.garsator.upnpplayer.dto.MoveableFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import junit.framework.Assert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs against the relative folder myRoot in the working directory. Every entry downloads from the
 * same test.data file, which tearDown leaves behind.
 */
public class TestLocalStorageSynchroniser {

    /**
     * file: URL of test.data. It is assigned in setUp and returned by every MoveableFileImpl, so
     * it is null until setUp has run.
     */
    private URL testDataFileURL;
    private File root = new File("myRoot");

    @Before
    public void setUp() throws Exception {
        // test.data is created empty, so downloaded files are empty even though getSize reports 1.
        File testFile = new File("test.data");
        // mkdir returns false when myRoot already exists; the result is ignored, so a leftover
        // folder is reused as it stands.
        root.mkdir();
        // createNewFile does nothing when test.data is already present, which is the case from the
        // second test on because tearDown keeps it.
        testFile.createNewFile();
        // toURI().toURL() yields an absolute file: URL, so the synchroniser reads the data through
        // the standard file protocol.
        testDataFileURL = testFile.toURI().toURL();
    }

    @After
    public void tearDown() throws Exception {
        // Only root is passed to deleteDir; test.data stays in the working directory.
        FileUtils.deleteDir(root);
    }

    /**
     * Only checks that building the structure throws nothing.
     */
    @Test
    public void testCreation() throws Exception
    {
        List<MoveableFile> files = createDummyData();
        // Eight files three folders deep, with several sharing parent folders.
        FileUtils.createTestStructure(root, files);
    }

    @Test
    public void testEmptyMoveListInEmptyDir()
    {
        List<MoveableFile> newFiles = new ArrayList<MoveableFile>();
        // With nothing on disk and nothing listed, the run must still end within 1000 ms without
        // removing root itself.
        executeAndWait(1000, newFiles);
        Assert.assertTrue(root.exists());
        // root.list() returns null when root is missing, so the exists check above turns that case
        // into an assertion failure rather than a NullPointerException.
        Assert.assertEquals(0, root.list().length);
    }

    /**
     * OVERWRITE with an empty list deletes every file and every folder that becomes empty, leaving
     * root empty.
     */
    @Test
    public void testEmptyMoveListInDirContainingData() throws Exception
    {
        List<MoveableFile> files = createDummyData();
        FileUtils.createTestStructure(root, files);
        Assert.assertTrue(root.exists());
        // Confirms there is data to remove, so an empty root afterwards proves deletion happened.
        Assert.assertTrue(root.list().length > 0);
        List<MoveableFile> newFiles = new ArrayList<MoveableFile>();
        executeAndWait(1000, newFiles);
        Assert.assertTrue(root.exists());
        Assert.assertEquals(0, root.list().length);
    }

    @Test
    public void testAddSingleNewEntry()
    {
        List<MoveableFile> newFiles = new ArrayList<MoveableFile>();
        // Neither dir1 nor dir11 exists yet, so the assertion below also shows the parent folders
        // are created.
        MoveableFile newFile = new MoveableFileImpl("dir1/dir11/file1.txt");
        newFiles.add(newFile);
        executeAndWait(1000, newFiles);
        Assert.assertTrue(new File(root, newFile.getLocalPath()).exists());
    }

    /**
     * The file already exists, so it is kept and not downloaded.
     */
    @Test
    public void testAddExistingEntry() throws Exception
    {
        List<MoveableFile> addFiles = new ArrayList<MoveableFile>();
        MoveableFile addFile = new MoveableFileImpl("dir1/dir11/file1.txt");
        addFiles.add(addFile);
        // The same list serves as both the starting layout and the target list.
        FileUtils.createTestStructure(root, addFiles);
        executeAndWait(1000, addFiles);
        Assert.assertTrue(new File(root, addFile.getLocalPath()).exists());
    }

    /**
     * dir1/dir22/file2.txt is not listed, so OVERWRITE removes it while file1.txt is downloaded.
     */
    @Test
    public void testAddNoneExistingOneEntryInDirWithAnotherEntry() throws Exception
    {
        List<MoveableFile> existingFiles = new ArrayList<MoveableFile>();
        MoveableFile existingFile = new MoveableFileImpl("dir1/dir22/file2.txt");
        existingFiles.add(existingFile);
        FileUtils.createTestStructure(root, existingFiles);
        // Precondition: the unlisted file really exists before synchronising.
        Assert.assertTrue(new File(root, existingFile.getLocalPath()).exists());
        List<MoveableFile> addFiles = new ArrayList<MoveableFile>();
        MoveableFile addFile = new MoveableFileImpl("dir1/dir11/file1.txt");
        addFiles.add(addFile);
        executeAndWait(1000, addFiles);
        Assert.assertTrue(new File(root, addFile.getLocalPath()).exists());
        Assert.assertFalse(new File(root, existingFile.getLocalPath()).exists());
    }

    /**
     * Merge outcome: files 1, 3, 5 and 8 are kept; 2, 6 and 7 are downloaded; 4 and 9 are deleted,
     * which are existingFiles indexes 2 and 5.
     */
    @Test
    public void testAddMixedConfiguration() throws Exception {
        List<MoveableFile> existingFiles = new ArrayList<MoveableFile>();
        existingFiles.add(new MoveableFileImpl("dir1/file1.txt"));
        existingFiles.add(new MoveableFileImpl("dir1/file3.txt"));
        existingFiles.add(new MoveableFileImpl("dir1/file4.txt"));
        existingFiles.add(new MoveableFileImpl("dir1/file5.txt"));
        existingFiles.add(new MoveableFileImpl("dir1/file8.txt"));
        existingFiles.add(new MoveableFileImpl("dir1/file9.txt"));
        FileUtils.createTestStructure(root, existingFiles);
        List<MoveableFile> moveFiles = new ArrayList<MoveableFile>();
        moveFiles.add(new MoveableFileImpl("dir1/file1.txt"));
        moveFiles.add(new MoveableFileImpl("dir1/file2.txt"));
        moveFiles.add(new MoveableFileImpl("dir1/file3.txt"));
        moveFiles.add(new MoveableFileImpl("dir1/file5.txt"));
        moveFiles.add(new MoveableFileImpl("dir1/file6.txt"));
        moveFiles.add(new MoveableFileImpl("dir1/file7.txt"));
        moveFiles.add(new MoveableFileImpl("dir1/file8.txt"));
        executeAndWait(2000, moveFiles);
        // Indexes 0 to 6 cover every moveFiles entry, both the kept files and the downloaded ones.
        Assert.assertTrue(new File(root, moveFiles.get(0).getLocalPath()).exists());
        Assert.assertTrue(new File(root, moveFiles.get(1).getLocalPath()).exists());
        Assert.assertTrue(new File(root, moveFiles.get(2).getLocalPath()).exists());
        Assert.assertTrue(new File(root, moveFiles.get(3).getLocalPath()).exists());
        Assert.assertTrue(new File(root, moveFiles.get(4).getLocalPath()).exists());
        Assert.assertTrue(new File(root, moveFiles.get(5).getLocalPath()).exists());
        Assert.assertTrue(new File(root, moveFiles.get(6).getLocalPath()).exists());
        Assert.assertFalse(new File(root, existingFiles.get(2).getLocalPath()).exists());
        Assert.assertFalse(new File(root, existingFiles.get(5).getLocalPath()).exists());
    }

    /**
     * The connection drops after three bytes: the source is closed and no partial file is left.
     */
    @Test
    public void testFailedDownloadLeavesNoFile() throws Exception {
        // A one-element array lets the anonymous InputStream set a flag the test can read, since
        // captured locals must be effectively final.
        final boolean[] closed = new boolean[1];
        // The test protocol has no registered handler, so passing the handler here is what lets
        // the URL constructor accept it.
        final URL dropping = new URL(null, "test:song", new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                return new URLConnection(url) {
                    @Override
                    public void connect() {
                    }

                    @Override
                    public InputStream getInputStream() {
                        return new InputStream() {
                            // Number of read calls made so far.
                            int sent;

                            @Override
                            public int read() throws IOException {
                                // Calls with sent at 0, 1 and 2 return 'x'; the fourth call sees
                                // 3, so it throws after three bytes.
                                if (sent++ < 3) return 'x';
                                throw new IOException("connection dropped");
                            }

                            @Override
                            public void close() {
                                // Only records that close was called; there is nothing real to
                                // release.
                                closed[0] = true;
                            }
                        };
                    }
                };
            }
        });
        List<MoveableFile> files = new ArrayList<MoveableFile>();
        // Overrides only the source; path and size still come from MoveableFileImpl.
        files.add(new MoveableFileImpl("dir1/song.mp3") {
            @Override
            public URL getSourceURL() {
                return dropping;
            }
        });
        // Unlike executeAndWait, this listener does not override reportProblem, so the expected
        // failure does not interrupt the test thread.
        final CountDownLatch end = new CountDownLatch(1);
        LocalStorageSynchroniser sut = new LocalStorageSynchroniser(files, root, DownloadMode.OVERWRITE);
        sut.addListener(new LocalStorageSynchroniserListenerAdapter() {
            @Override
            public void endSynchronising() {
                end.countDown();
            }
        });
        sut.startSynchronisation(1);
        // await returns false if endSynchronising is not called within 2000 ms.
        Assert.assertTrue(end.await(2000, TimeUnit.MILLISECONDS));
        Assert.assertTrue(closed[0]);
        // No partial file may remain even though three bytes were received.
        Assert.assertFalse(new File(root, "dir1/song.mp3").exists());
    }

    /**
     * Always uses OVERWRITE with one download thread.
     */
    private void executeAndWait(long timeout, List<MoveableFile> moveList) {
        final CountDownLatch latch = new CountDownLatch(1);
        LocalStorageSynchroniser sut = new LocalStorageSynchroniser(moveList, root, DownloadMode.OVERWRITE);
        // Captured here, so the callback interrupts the test thread whichever thread the callback
        // runs on.
        final Thread currentThread = Thread.currentThread();
        sut.addListener(new LocalStorageSynchroniserListenerAdapter() {
            @Override
            public void endSynchronising() {
                System.out.println("EndSynchronising");
                // Releases the await below; a count of 1 means a single endSynchronising call is
                // enough.
                latch.countDown();
            }

            @Override
            public void reportProblem(String text, Throwable t) {
                System.out.println(text);
                t.printStackTrace();
                // Interrupting the test thread makes the await below throw, so any reported
                // problem fails the test.
                currentThread.interrupt();
            }
        });
        sut.startSynchronisation(1);
        try {
            // A false result from await means the timeout elapsed, and the message reports that.
            Assert.assertTrue("Timeout exceeded", latch.await(timeout, TimeUnit.MILLISECONDS));
        } catch (InterruptedException e) {
            // Reached when reportProblem has interrupted the thread, either while await is waiting
            // or before it starts.
            Assert.fail("Timeout exceeded");
        }
    }

    private List<MoveableFile> createDummyData()
    {
        // Eight files under dir1 and dir2, each three folders deep, used as the starting layout by
        // two tests.
        List<MoveableFile> files = new ArrayList<MoveableFile>();
        files.add(new MoveableFileImpl("dir1/dir11/dir111/file111_1.txt"));
        files.add(new MoveableFileImpl("dir1/dir11/dir111/file111_2.txt"));
        files.add(new MoveableFileImpl("dir1/dir11/dir112/file112_1.txt"));
        files.add(new MoveableFileImpl("dir1/dir11/dir112/file112_2.txt"));
        files.add(new MoveableFileImpl("dir1/dir12/dir121/file121_1.txt"));
        files.add(new MoveableFileImpl("dir2/dir21/dir211/file211_1.txt"));
        files.add(new MoveableFileImpl("dir2/dir21/dir212/file212_1.txt"));
        files.add(new MoveableFileImpl("dir2/dir22/dir221/file221_1.txt"));
        return files;
    }

    /**
     * An inner class, so it can read testDataFileURL. The size is fixed at 1.
     */
    private class MoveableFileImpl implements MoveableFile {
        /**
         * Path relative to root, with '/' as the separator.
         */
        String localPath;
        MoveableFileImpl(String localPath) {
            this.localPath = localPath;
        }

        @Override
        public URL getSourceURL() {
            return testDataFileURL;
        }

        @Override
        public String getLocalPath() {
            return localPath;
        }

        @Override
        public long getSize() {
            return 1;
        }
    }
}
