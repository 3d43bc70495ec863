package ch.garsator.upnpplayer.context.player;

/**
 * Playback state that decides which icon the play and pause buttons show.
 */
public enum PlayerState {

	/**
	 * The player is playing, the buttons should show a PAUSE icon
	 */
	PLAYING,

	/**
	 * The player is paused, the buttons should show a PLAY icon
	 */
	PAUSED,

	/**
	 * The player is stopped, no title was loaded, the buttons should show a PLAY icon
	 */
	STOPPED

}
