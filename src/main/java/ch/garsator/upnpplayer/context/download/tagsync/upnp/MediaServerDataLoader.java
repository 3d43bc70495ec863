package ch.garsator.upnpplayer.context.download.tagsync.upnp;

import android.util.Log;

import ch.garsator.upnpplayer.Messages;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.dto.DtoDirectoryInfo;
import ch.garsator.upnpplayer.dto.MediaServer;

import java.util.List;

import org.teleal.cling.controlpoint.ControlPoint;

/**
 * Find the ALL MUSIC folder using a combination of strategies. This (very generic) strategy looks
 * for a root folder in the list:
 * 
 * AUDIO_MUSIC_FOLDER = audio, musik and music
 * 
 * search for folder containing ALL_FOLDER = all, songs and alle
 * 
 * 
 */
public class MediaServerDataLoader
{

	static final String LOG_TAG = "MediaServerDataLoader";

	interface LoadTitlesCompleted
	{
		void loadTitlesOfDirectoryCompleted(MediaServer mediaServer);

		void additionalDirectories(List<DtoDirectoryInfo> directories);
	}

	static abstract class LoadTitlesCompletedAdapter implements LoadTitlesCompleted
	{
		public void loadTitlesOfDirectoryCompleted(MediaServer server)
		{

		}

		public void additionalDirectories(List<DtoDirectoryInfo> directories)
		{

		}
	}

	private NavigationStrategy strategy = new GenericPathFinderStrategy();

	/**
	 * False when the generic path discovery found no path; loadData then reports the failure.
	 */
	private boolean pathFound = true;

	public MediaServerDataLoader(MediaServer mediaServer, ControlPoint controlPoint,
		String[] userDefinedPathToAllSongs)
	{
		// With no usable path, the path is discovered synchronously, so the constructor can block
		// for up to 15 seconds.
		if (userDefinedPathToAllSongs == null || userDefinedPathToAllSongs.length == 0)
		{
			Log.i(LOG_TAG, "Try to read songs with the generic strategy");
			String[] genericPath = new GenericPathFinderStrategy().findPath(mediaServer);
			pathFound = genericPath != null;
			strategy = new RecursiveDirectoryBrowsingStrategy(genericPath);
		}
		else
		{
			Log.i(LOG_TAG, "Try to read songs with the recursive strategy using a path");
			strategy = new RecursiveDirectoryBrowsingStrategy(userDefinedPathToAllSongs);
		}
		// setMediaServer also looks up the content directory service used by every browse.
		strategy.setMediaServer(mediaServer);
		strategy.setControlPoint(controlPoint);
	}

	public void loadData(MediaServerDataLoaderListener loadingListener)
	{
		if (!pathFound)
		{
			loadingListener.loadingFailed(Messages.getString(R.string.server_path_to_all));
			return;
		}
		strategy.loadData(loadingListener);
	}

}
