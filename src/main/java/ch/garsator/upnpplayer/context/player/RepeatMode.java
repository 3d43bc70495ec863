package ch.garsator.upnpplayer.context.player;

/**
 * PlayQueue moves its position only for NO and ALL. ONE and AB leave the position unchanged.
 */
public enum RepeatMode {

	/**
	 * Do nothing at the end of the event
	 */
	NO,

	/**
	 * Repeate the current title, when it has ended
	 */
	ONE,

	/**
	 * Continue with the first title, when last title is reached
	 */
	ALL,

	/**
	 * With the first switch to this mode, current time is saved (point A), with
	 * the second switch, current time is saved (point B) and the play mode
	 * switches back to previous mode. Song is played now between A and B and
	 * start again when B is reached.
	 */
	AB

}
