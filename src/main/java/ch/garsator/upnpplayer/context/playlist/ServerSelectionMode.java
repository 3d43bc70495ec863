/*
 * Server selection choices; PlaylistContext stores the chosen name, defaulting to ARTIST.
 */
package ch.garsator.upnpplayer.context.playlist;

public enum ServerSelectionMode {
	ARTIST, ALBUM, ALL
}
