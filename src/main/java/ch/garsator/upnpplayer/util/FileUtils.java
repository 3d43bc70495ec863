/*
 * Copies streams and files and finds MP3 files on storage. downloadFile streams into a file, and
 * copyFile copies between file channels. getAllMp3Files collects matching files below the given
 * roots, and getFoldersWithMP3file names the top-level entries of external storage that hold any,
 * reporting progress through Mp3ScanProgress.
 */
package ch.garsator.upnpplayer.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public final class FileUtils {

	/**
	 * Writes the content of the given inputStream to targetFile and closes
	 * both streams. When the copy fails, the partly written targetFile is deleted.
	 */
	public static void downloadFile(InputStream inputStream, File targetFile) throws Exception {
		targetFile.getParentFile().mkdirs();
		targetFile.createNewFile();

		FileOutputStream fos = new FileOutputStream(targetFile);

		// Reads up to 512000 bytes per call and writes only the count actually read.
		byte[] buffer = new byte[512000];
		boolean copied = false;
		try {
			while (true) {
				int readBytes = inputStream.read(buffer);

				if (readBytes == -1) {
					break;
				}
				fos.write(buffer, 0, readBytes);
			}
			copied = true;
		} finally {
			// Nested finally so the input stream is closed even when closing the file throws.
			try {
				fos.close();
			} finally {
				if (!copied) {
					targetFile.delete();
				}
				inputStream.close();
			}
		}
	}
	
	public static List<File> getAllMp3Files(List<File> roots){
		List<File> mp3Files = new ArrayList<File>();
		for (File root: roots){
			getAllMP3Files(root, mp3Files);
		}
		return mp3Files;
	}

	/**
	 * Depth-first; directories whose list returns null are skipped, and a name counts when it ends
	 * in mp3 in any case, so song.MP3 matches.
	 */
	private static void getAllMP3Files(File dir, List<File> files) {

		if (dir.isDirectory()) {
			String[] children = dir.list();
			if (children == null) {
				return;
			}

			for (String element : children) {
				
				getAllMP3Files(new File(dir, element), files);
			}
		} else {
			if (dir.getName().toLowerCase().endsWith("mp3")) {
				files.add(dir);
			}
		}
	}

	
	public static String getFoldersWithMP3file(Mp3ScanProgress progressCallBack) {
		StringBuilder mp3Folders = new StringBuilder();
		boolean isFirst = true;
		File[] listFiles = Environment.getExternalStorageDirectory().listFiles();
		// With no entries it returns an empty result without calling startScanDirectory.
		if (listFiles == null || listFiles.length == 0) return "";
		
		int totalNumberOfDirs = listFiles.length;
		progressCallBack.startScanDirectory(totalNumberOfDirs);
		int counter = 0;
		
		for (File childOfRoot: listFiles){
			counter++;
			// Progress is reported before each entry is checked, counting from 1 up to the total.
			progressCallBack.progress(counter, totalNumberOfDirs);
			// Top-level files count too, so a.mp3 at the storage root is listed by its name; with
			// Music and Podcasts holding MP3s and DCIM none, the result is Music,Podcasts.
			if(hasMp3(childOfRoot)){
				if(!isFirst) mp3Folders.append(",");
				mp3Folders.append(childOfRoot.getName());
				isFirst = false;
			}
		}
		
		return mp3Folders.toString();
	}

	
	/**
	 * Returns on the first match, so the scan of a directory stops as soon as any descendant MP3
	 * is found.
	 */
	private static boolean hasMp3(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			if (children != null) {

				for (String element : children) {

					if(hasMp3(new File(dir, element)))	{
						
						return true;
					}
				}
			}else{
				return false;
			}
		} else {	
			if (dir.getName().toLowerCase().endsWith("mp3")) {
				return true;
			}
		}
		return false;
	}

	public static void copyFile(FileInputStream fromFile, FileOutputStream toFile) throws IOException {
	    FileChannel fromChannel = null;
	    FileChannel toChannel = null;
	    try {
	        fromChannel = fromFile.getChannel();
	        toChannel = toFile.getChannel();
	        fromChannel.transferTo(0, fromChannel.size(), toChannel);
	    } finally {
	        // Nested finally so the target channel is closed even when closing the source throws.
	        try {
	            if (fromChannel != null) {
	                fromChannel.close();
	            }
	        } finally {
	            if (toChannel != null) {
	                toChannel.close();
	            }
	        }
	    }
	}

	   public interface Mp3ScanProgress {
		     void progress(int totalScanned, int dirs);
		     void startScanDirectory(int dirs);
		     }

}
