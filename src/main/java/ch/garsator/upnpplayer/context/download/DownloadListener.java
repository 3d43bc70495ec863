/*
 * Callbacks for each transfer phase, plus a filter that decides which download types reach this
 * listener.
 */
package ch.garsator.upnpplayer.context.download;

public interface DownloadListener {
	void downloadStarted(DownloadEvent event);

	void downloadFinished(DownloadEvent event);

	void downloadProgress(DownloadEvent event);

	void downloadCanceled(DownloadEvent event);

	void downloadFailed(DownloadEvent event);

	boolean isInterestedIn(DownloadType type);
}
