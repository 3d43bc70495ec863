package ch.garsator.upnpplayer.file;

import ch.garsator.upnpplayer.dto.MoveableFile;

import java.io.File;
import java.util.List;

/**
 * Test helper: builds and removes the file trees TestLocalStorageSynchroniser works on.
 */
public final class FileUtils {

    /**
     * Deletes dir and everything below it.
     */
    public static void deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        dir.delete();
    }

    /**
     * Creates each listed file below root, with its folders. The files are empty.
     */
    public static void createTestStructure(File root, List<MoveableFile> files) throws Exception {
        for (MoveableFile file : files) {
            File target = new File(root, file.getLocalPath());
            target.getParentFile().mkdirs();
            target.createNewFile();
        }
    }
}
