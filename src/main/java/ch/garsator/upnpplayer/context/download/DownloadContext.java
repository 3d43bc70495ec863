/*
 * Runs song downloads, song-list synchronisation and cover-image fetches, and turns their progress
 * into DownloadEvents for registered listeners. Every job reports through sendEvent, which filters
 * listeners by download type and calls the callback for the event phase. sendEvent also switches
 * keep-screen-on listeners on at START and off at END or CANCEL. Song downloads hand the list to a
 * LocalStorageSynchroniser, whose callbacks emit the events and record each finished file in the
 * database as a local song. init must receive the application before any download starts.
 */
package ch.garsator.upnpplayer.context.download;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.context.download.tagsync.LocalStorageSongSynchroniser;
import ch.garsator.upnpplayer.context.download.tagsync.UPnPSongSynchroniser;
import ch.garsator.upnpplayer.db.DbUtility;
import ch.garsator.upnpplayer.dto.DtoServer;
import ch.garsator.upnpplayer.dto.DtoSong;
import ch.garsator.upnpplayer.dto.MoveableFile;
import ch.garsator.upnpplayer.dto.ServerType;
import ch.garsator.upnpplayer.file.DownloadMode;
import ch.garsator.upnpplayer.file.LocalStorageSynchroniser;
import ch.garsator.upnpplayer.file.LocalStorageSynchroniserListenerAdapter;
import ch.garsator.upnpplayer.ui.UiUtility;
import ch.garsator.upnpplayer.ui.activity.KeepScreenOnListener;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadContext implements EventSender {

	private static final String LOG_TAG = "DownloadContext"; //$NON-NLS-1$

	private GarsatorUPnPPlayerApplication app;
	private List<DownloadListener> downloadListeners;
	private List<KeepScreenOnListener> keepScreenOnListeners;
	private DownloadMode songDownloadMode;
	/**
	 * Keyed by server name; a name is absent until setAbortRequest stores it.
	 */
	private Map<String, Boolean> abortRequest;

	public void setAbortRequest(String serverName, boolean abort) {
		abortRequest.put(serverName, abort);
	}
	
	/**
	 * Expects the name to have been stored first: a missing name yields null, and unboxing it
	 * throws a NullPointerException.
	 */
	public boolean getAbortRequest(String serverName) {
		return abortRequest.get(serverName);
	}
	
	public DownloadContext() {
		// Copy-on-write, because screens add and remove listeners on the main thread while events
		// are sent from worker threads.
		downloadListeners = new CopyOnWriteArrayList<DownloadListener>();
		keepScreenOnListeners = new CopyOnWriteArrayList<KeepScreenOnListener>();
		// Stays ADD until setSongDownloadMode picks another mode.
		songDownloadMode = DownloadMode.ADD;
		abortRequest = new HashMap<String, Boolean>();
	}

	public void init(GarsatorUPnPPlayerApplication app) {
		this.app = app;
	}

	public void addDownloadListener(DownloadListener listener) {
		downloadListeners.add(listener);
	}

	public void removeDownloadListener(DownloadListener listener) {
		downloadListeners.remove(listener);
	}

	public void addKeepScreenOnListener(KeepScreenOnListener listener) {
		keepScreenOnListeners.add(listener);
	}

	public void removeKeepScreenOnListener(KeepScreenOnListener listener) {
		keepScreenOnListeners.remove(listener);
	}

	/**
	 * Songs already on the local storage server are skipped, so only remote songs go to the
	 * synchroniser, together with the current download mode. Every event from this job is tagged
	 * SONGS_DOWNLOAD and carries the caller's origin unchanged.
	 */
	public void downloadSongs(List<DtoSong> songs, final Object origin) {
		DtoServer sdcard = app.getDbUtility().getServerDao().selectByServerType(ServerType.LOCAL_STORAGE);
		
		List<DtoSong> songsToDownload = new ArrayList<DtoSong>();
		for (DtoSong song : songs) {
			if (song.getServerId() != sdcard.getId()) {
				songsToDownload.add(song); 
			}
		}
			
		LocalStorageSynchroniser synchroniser = new LocalStorageSynchroniser(songsToDownload, app.getLocalDownloadFolder(), songDownloadMode);
		synchroniser.addListener(new LocalStorageSynchroniserListenerAdapter() {
			// State shared by the callbacks: startDownloading sets the byte total and the start
			// time, and progressDownloading reads both.
			long startTime;
			long totalNumberOfBytes = 0;

			@Override
			public void startDownloading(long totalNumberOfBytes, int totalNumberOfSongs) {
				this.totalNumberOfBytes = totalNumberOfBytes;
				ProgressMessage progress = new ProgressMessage(0,0, 0, 0);

				sendEvent(EventType.START, DownloadType.SONGS_DOWNLOAD, progress, origin);
				// The clock starts after START has been sent, so time spent in START listeners is
				// not counted as download time.
				startTime = System.currentTimeMillis();
			}


			@Override
			public void progressDownloading(long totalNumberOfDownloadedBytes, int totalNumberOfDownloadedSongs) {
				// The percentage is by bytes, not songs; together with executedTime it gives
				// ProgressMessage the basis for its remaining-time estimate.
				int percentage = UiUtility.getPercentage(totalNumberOfDownloadedBytes, totalNumberOfBytes);
				long executedTime = System.currentTimeMillis() - startTime; 
				ProgressMessage progress = new ProgressMessage(percentage, executedTime, totalNumberOfBytes, totalNumberOfDownloadedBytes);

				sendEvent(EventType.PROGRESS, DownloadType.SONGS_DOWNLOAD, progress, origin);
				Log.d(LOG_TAG, "downloaded Bytes: " + totalNumberOfDownloadedBytes); //$NON-NLS-1$
			}


			@Override
			public void fileCompleted(MoveableFile file) {
				DbUtility dbUtility = GarsatorUPnPPlayerApplication.getInstance().getDbUtility();
				DtoServer localStorage = dbUtility.getServerDao().selectByServerType(ServerType.LOCAL_STORAGE);
				
				try {
					DtoSong song = (DtoSong)file;

					File localPath = new File(app.getLocalDownloadFolder(), song.getLocalPath());
					song.setSongURL(new URL("file://" + localPath.getPath())); //$NON-NLS-1$
					song.setServerId(localStorage.getId());
					

					DtoSong loadedSong = dbUtility.getSongDao().selectByUrl(song.getNameResolvedSongURL());
					if (loadedSong != null) {
						song.setId(loadedSong.getId());
					} else {
						song.setId(-1);
					}					
					dbUtility.getSongDao().save(song);

				} catch (MalformedURLException muex) {
					// The exception is logged and the callback returns normally, so only this file
					// goes unsaved.
					Log.i(LOG_TAG, "could not add song directly to db", muex); //$NON-NLS-1$
				}
			}

			@Override
			public void endSynchronising() {
				ProgressMessage progress = new ProgressMessage(100, 0, 0, 0);
				sendEvent(EventType.END, DownloadType.SONGS_DOWNLOAD, progress, origin);
			}

			@Override
			public void reportProblem(String text, Throwable t) {
				// Neither the text nor the throwable is passed on: the FAILURE event has null
				// progress and a null exception.
				sendEvent(EventType.FAILURE, DownloadType.SONGS_DOWNLOAD, null, origin);
			}
		});

		synchroniser.startSynchronisation(1);
	}

	/**
	 * Picks the synchroniser by server type and passes this context as its event sender; any other
	 * type does nothing and sends no event.
	 */
	public void startSynchronisingSongList(DtoServer server, Object origin) {
		

		switch (server.getServerType()) {
		case UPNP_SERVER:
			new UPnPSongSynchroniser().synchronise(server, this, origin);
			break;
		case LOCAL_STORAGE:
			new LocalStorageSongSynchroniser().synchronise(server, this, origin);
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches and decodes the image on a new thread, so listeners are called on that thread, not
	 * on the caller's. Success and failure both end in an END event of type IMAGE_DOWNLOAD. On
	 * success the result is the drawable; on failure progress is null and the exception is set, so
	 * listeners must check the exception.
	 */
	public void downloadImage(final URL imageUrl, final Object origin) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream imageStream = imageUrl.openStream();
					Drawable bitmap;
					try {
						bitmap = BitmapDrawable.createFromStream(imageStream, "cover"); //$NON-NLS-1$
					} finally {
						// Closed in finally, so the stream is released even when decoding throws.
						imageStream.close();
					}
					ProgressMessage message = new ProgressMessage(100, 0, 0, 0);
					sendEvent(EventType.END, DownloadType.IMAGE_DOWNLOAD, message, origin, bitmap, null);
				} catch (Throwable e) {
					sendEvent(EventType.END, DownloadType.IMAGE_DOWNLOAD, null, origin, null, e);
				}
			}
		}).start();
	}



	@Override
	public void sendEvent(EventType eventType, DownloadType type, ProgressMessage progress, Object origin) {
		sendEvent(eventType, type, progress, origin, null, null);
	}

	/**
	 * Calls listeners synchronously on the thread that sent the event.
	 */
	@Override
	public void sendEvent(EventType eventType, DownloadType type, ProgressMessage progress, Object origin, Object result, Throwable exception) {
		DownloadEvent event = new DownloadEvent(eventType, type, progress, origin, result, exception);
		// The loop runs over a snapshot of the list, so a listener added or removed meanwhile,
		// even inside a callback, takes effect from the next event.
		for (DownloadListener listener : downloadListeners) {
			// Screen-on messages go out once per interested listener. START switches the screen on
			// before the callback, END and CANCEL switch it off after, and FAILURE and PROGRESS
			// leave it unchanged. With two interested listeners, a START sends keepScreenOn(true)
			// twice; with none, no screen-on message is sent.
			if (listener.isInterestedIn(type)) {
				switch (eventType) {
				case START:
					sendScreenOn(true);
					listener.downloadStarted(event);
					break;
				case PROGRESS:
					listener.downloadProgress(event);
					break;	
				case END:
					listener.downloadFinished(event);
					sendScreenOn(false);
					break;
				case FAILURE:
					listener.downloadFailed(event);
					break;	
				case CANCEL:
					listener.downloadCanceled(event);
					sendScreenOn(false);
					break;	
				}
			}
		}
	}

	private void sendScreenOn(boolean screenOn) {
		for (KeepScreenOnListener keepScreenListener : keepScreenOnListeners) {
			keepScreenListener.keepScreenOn(screenOn);
		}	
	}
	
	/**
	 * Only the exact text of OVERWRITE selects it; any other value, null included, falls back to
	 * ADD. The mode applies to downloads started after the call.
	 */
	public void setSongDownloadMode(String downloadMode) {
		if (DownloadMode.OVERWRITE.getText().equals(downloadMode)) {
			songDownloadMode = DownloadMode.OVERWRITE;
		} else {
			songDownloadMode = DownloadMode.ADD;
		}
	}

}
