/*
 * Song selection choices; PlaylistContext stores the chosen name, defaulting to DIRECT_PLAY.
 */
package ch.garsator.upnpplayer.context.playlist;

public enum SongSelectionMode {
	RANDOM, DIRECT_PLAY, PLAYQUEUE, PLAYLIST
}
