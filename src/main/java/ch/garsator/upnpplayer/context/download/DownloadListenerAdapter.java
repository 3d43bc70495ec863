package ch.garsator.upnpplayer.context.download;

import android.util.Log;

/**
 * Every callback is a no-op except failure, which logs.
 */
public abstract class DownloadListenerAdapter implements DownloadListener{

	@Override
	public void downloadStarted(DownloadEvent event) {
		// default, overide when needed
	}

	@Override
	public void downloadFinished(DownloadEvent event) {
		// default, overide when needed
	}

	@Override
	public void downloadProgress(DownloadEvent event) {
		// default, overide when needed
	}

	@Override
	public void downloadCanceled(DownloadEvent event) {
		// default, overide when needed
	}

	@Override
	public void downloadFailed(DownloadEvent event){ 
		// The exception may be null, because song download failures pass none.
		Log.e(getClass().getSimpleName(), "Download failed", event.getException());
	}
}
