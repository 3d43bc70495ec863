package ch.garsator.upnpplayer.context.playlist;

/**
 * Stored by name in preferences, with ALBUM as the default. Renaming a constant breaks saved
 * values.
 */
public enum ArtistSelectionMode {
	/**
	 * Filter after an album in the list at a time.
	 */
	ALBUM,
	/**
	 * Display all genres of all selected albums.
	 */
	ALL
}
