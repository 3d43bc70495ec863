package ch.garsator.upnpplayer.context.player;

/**
 * Chooses the source of the next song: the current playlist or the play queue.
 */
public enum SongProviderMode {
	/**
	 * Selects a random song of the current playlist and plays it
	 */
	RANDOM,
	/**
	 * Plays the songs in the playqueue, in the order or randomly depending on the played state
	 */
	PLAYQUE
}
