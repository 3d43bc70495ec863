package ch.garsator.upnpplayer.context.playlist;

/**
 * Describes, at which item of a song a playlist is reduced/expanded. The values
 * in this enumeration describe, at which "level" in the filter list the
 * view is located.
 *
 */
public enum DisplayMode {
	/**
	 * FILTER_LIST is the base level that clearFilterPath always puts at the bottom of the path.
	 */
	FILTER_LIST, SERVER_BY_ALBUM, SERVER_BY_ARTIST, SERVER_BY_SONG, ARTIST_BY_ALBUM, ARTIST_BY_SONG, SONG;
}
