/*
 * Kinds of transfer that listeners filter on through isInterestedIn.
 */
package ch.garsator.upnpplayer.context.download;

public enum DownloadType {
	SERVER_SYNCHRONISATION, SONGS_DOWNLOAD, IMAGE_DOWNLOAD;
}
