/*
 * Holds the state every navigation strategy shares: the media server, the content directory
 * service derived from it, the control point and the listener. loadData stores the listener and
 * hands a root directory at index 0 to the subclass's receivingDirectory, so setMediaServer and
 * setControlPoint must be called first. Cancellation is read per server id from the download
 * context; checkForCancelRequested notifies the listener when the flag is set, and resetCancelFlag
 * clears it.
 */
package ch.garsator.upnpplayer.context.download.tagsync.upnp;

import android.util.Log;

import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.context.download.DownloadContext;
import ch.garsator.upnpplayer.dto.DtoDirectoryInfo;
import ch.garsator.upnpplayer.dto.MediaServer;
import ch.garsator.upnpplayer.util.upnp.MediaServerUtil;

import java.util.List;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.meta.RemoteService;

/**
 * This class provides generic logic for navigating a UPnP media server and finding
 * all songs within.
 * 
 */
abstract class AbstractNavigationStrategy implements NavigationStrategy
{

	protected static final String LOG_TAG = AbstractNavigationStrategy.class.toString();

	private MediaServerDataLoaderListener loadingListener;

	private ControlPoint controlPoint;

	private MediaServer mediaServer;

	private RemoteService contentDirectoryService;

	/**
	 * Page size: the number of entries requested per browse call by the subclasses.
	 */
	public static final long MAX_ENTRIES_TO_READ_FOLDER = 50;

	/**
	 * Read from the application singleton when the strategy is constructed, so the application
	 * must already be set up by then.
	 */
	private DownloadContext context = GarsatorUPnPPlayerApplication.getInstance()
		.getDownloadContext();

	public AbstractNavigationStrategy()
	{
		super();
	}

	public void loadData(MediaServerDataLoaderListener loadingListener)
	{
		this.loadingListener = loadingListener;
		// The listener is stored before browsing starts because browse responses report through
		// getLoadingListener.
		receivingDirectory(new DtoDirectoryInfo("root", "0", true, null), 0);
	}

	protected MediaServerDataLoaderListener getLoadingListener()
	{
		return loadingListener;
	}

	public void setControlPoint(ControlPoint controlPoint)
	{
		this.controlPoint = controlPoint;
	}

	public ControlPoint getControlPoint()
	{
		return controlPoint;
	}

	public void setMediaServer(MediaServer mediaServer)
	{
		this.mediaServer = mediaServer;
		// The service is derived once here, so a later setMediaServer replaces it together with
		// the server.
		this.contentDirectoryService = MediaServerUtil.getContentDirectoryService(mediaServer);
	}

	public MediaServer getMediaServer()
	{
		return mediaServer;
	}

	protected RemoteService getContentDirectoryService()
	{
		return contentDirectoryService;
	}

	/**
	 * Search for particular folders (e.g. Audio, Music,...)
	 */
	protected DtoDirectoryInfo findMatchingFolder(List<DtoDirectoryInfo> directInfos,
		String[] compareFolders)
	{
		// Returns the first directory in list order whose title matches any name, ignoring case;
		// e.g. titles Photos, Music against audio, music gives Music. Returns null when nothing
		// matches.
		for (DtoDirectoryInfo directoryInfo : directInfos)
		{
			String dirName = directoryInfo.getTitle();
			for (String musicFolder : compareFolders)
			{
				if (dirName.equalsIgnoreCase(musicFolder))
				{
					return directoryInfo;
				}
			}
		}
		return null;
	}

	abstract void receivingDirectory(final DtoDirectoryInfo directory, final long startIndex);

	/**
	 * 
	 * @return false if the cancel flag was not set, and true in the other case
	 */
	boolean checkForCancelRequested()
	{
		// Needs the media server to be set, since the flag is keyed by its server id.
		boolean cancel = context.getAbortRequest(mediaServer.getServerId());
		Log.i(LOG_TAG, "Cancel requested: " + cancel);
		boolean canceled;
		if (cancel)
		{
			// The listener is told on every check that sees the flag set, not just the first.
			loadingListener.loadingCanceled();
			canceled = true;
		}
		else
		{
			canceled = false;
		}
		return canceled;
	}

	void resetCancelFlag()
	{
		context.setAbortRequest(mediaServer.getServerId(), false);
	}
}
