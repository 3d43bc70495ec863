package ch.garsator.upnpplayer.context.download.tagsync.upnp;

import ch.garsator.upnpplayer.dto.DtoSong;
import ch.garsator.upnpplayer.dto.MediaServer;

import java.util.List;

/**
 * This listener receives one-by-one the titles of the MediaServer to be loaded in the user
 * database.
 * 
 */
public interface MediaServerDataLoaderListener
{
	/**
	 * Delivers a subset of songs found in the music content directory of the media server.
	 * 
	 * @param mediaServer
	 * @param loadedSongs
	 * @param loadedUntilIndex
	 *            the number of songs until now
	 * @param totalMatches
	 *            the total number of songs the server contains
	 */
	void dataLoaded(MediaServer mediaServer, List<DtoSong> loadedSongs, long loadedUntilIndex,
		long totalMatches);

	/**
	 * Indicates that all songs have been delivered and the loading process is now terminated.
	 * 
	 * @param mediaServer
	 */
	void loadingFinished(MediaServer mediaServer);

	/**
	 * Indicates that the loading has been canceled
	 */
	void loadingCanceled();

	/**
	 * Indicates that loading songs from media server failed.
	 */
	void loadingFailed(String failureData);

	/**
	 * When using {@link GenericPathFinderStrategy}, this method is call when simple path to music
	 * (All folder) has been found.
	 */
	void foundStartFolder(String[] folderPath);
}
