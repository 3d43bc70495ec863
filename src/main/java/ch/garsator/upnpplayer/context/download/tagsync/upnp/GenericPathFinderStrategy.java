/*
 * Finds the folder titles leading from a server's root to an all-songs folder, blocking the caller
 * until an answer arrives. findPath sets the server and control point, then starts loading with a
 * listener that stores the path and releases a latch. It waits at most 15 seconds. Each browse
 * response descends into the first child titled audio, music or musik, recording its title. When
 * no such child exists, it looks for all, songs or alle, and reports the collected path or a
 * failure.
 */
package ch.garsator.upnpplayer.context.download.tagsync.upnp;

import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.Messages;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.dto.DtoDirectoryInfo;
import ch.garsator.upnpplayer.dto.DtoSong;
import ch.garsator.upnpplayer.dto.MediaServer;
import ch.garsator.upnpplayer.util.ContentBrowseActionCallback;
import ch.garsator.upnpplayer.util.upnp.BrowsedDataParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class GenericPathFinderStrategy extends AbstractNavigationStrategy
{

	private static GarsatorUPnPPlayerApplication app = GarsatorUPnPPlayerApplication.getInstance();

	/**
	 * Search under following folders to find the corresponding ALL folder
	 */
	private static final String AUDIO_MUSIC_FOLDER[] =
	{ "audio", "music", "musik" };

	/**
	 * search for a folder named like one of these entries
	 */
	private static final String ALL_FOLDER[] =
	{ "all", "songs", "alle" };

	/**
	 * Titles in descent order, e.g. Music then All; nothing in this class clears it between
	 * findPath calls.
	 */
	private List<String> folderPath = new ArrayList<String>();

	public String[] findPath(final MediaServer server)
	{
		setMediaServer(server);
		setControlPoint(app.getUpnpService().getControlPoint());
		final CountDownLatch latch = new CountDownLatch(1);
		// One-element array so the anonymous listener can hand the path back to the waiting
		// thread.
		final Object[] resultPointer = new Object[1];
		loadData(new MediaServerDataLoaderListener()
		{

			@Override
			public void loadingFinished(MediaServer mediaServer)
			{

			}

			@Override
			public void loadingFailed(String msg)
			{
				// Releases the waiting caller without storing a result, so findPath returns null.
				latch.countDown();

			}

			@Override
			public void loadingCanceled()
			{

			}

			@Override
			public void foundStartFolder(String[] folderPath)
			{
				resultPointer[0] = folderPath;
				latch.countDown();
			}

			@Override
			public void dataLoaded(MediaServer mediaServer, List<DtoSong> loadedSongs,
				long loadedUntilIndex, long totalMatches)
			{

			}
		});
		try
		{
			latch.await(15, TimeUnit.SECONDS);
		}
		catch (InterruptedException e)
		{
		}
		// Null after a failure or when no path arrived within the wait.
		return (String[]) resultPointer[0];
	}

	@Override
	public void receivingDirectory(final DtoDirectoryInfo directory, final long startIndex)
	{
		ContentBrowseActionCallback browseDirectoriesCB = new ContentBrowseActionCallback(
			getContentDirectoryService(), directory, true, startIndex, MAX_ENTRIES_TO_READ_FOLDER)
		{
			@Override
			public void receivedRaw(String xml)
			{
				BrowsedDataParser parser = new BrowsedDataParser();
				parser.parse(xml, this.getBaseDirectory());
				// Music-like folders win at every level: root with Music descends there, and Music
				// holding All but no music-like folder yields Music, All.
				DtoDirectoryInfo nextInfo = findMatchingFolder(parser.getDirectoryList(),
					AUDIO_MUSIC_FOLDER);
				if (nextInfo != null)
				{
					folderPath.add(nextInfo.getTitle());
					// Each folder is browsed from index 0 once, so only its first page of entries
					// is searched.
					receivingDirectory(nextInfo, 0);
				}
				else
				{
					DtoDirectoryInfo allFolder = findMatchingFolder(parser.getDirectoryList(),
						ALL_FOLDER);
					if (allFolder != null)
					{
						folderPath.add(allFolder.getTitle());
						getLoadingListener().foundStartFolder(
							folderPath.toArray(new String[folderPath.size()]));
					}
					else
					{
						getLoadingListener().loadingFailed(
							Messages.getString(R.string.server_path_to_all));
					}
				}
			}
		};
		browseDirectoriesCB.executeCallback(getControlPoint());
	}
}
