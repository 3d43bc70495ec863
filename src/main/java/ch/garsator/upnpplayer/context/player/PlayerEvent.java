package ch.garsator.upnpplayer.context.player;

import ch.garsator.upnpplayer.dto.DtoSong;

/**
 * Notification passed to PlayerEventListener. The song, exception and object may each be null.
 */
public class PlayerEvent {
	public static enum PlayerEventType {
		/** use a double between 0 and 1 as object, representing the progress */
		UPDATE_PROGRESS,
		/** a forced full update of all displays */
		UPDATE_DISPLAY,
		/** the song changed, use the current song as parameter */
		SONG_CHANGED,
		/** the current song was successfully started, use the current song as parameter */
		SONG_SUCCESSFULL_STARTED,
		PLAYQUEUE_CHANGED,
		PLAYERSTATE_CHANGED,
		COULD_NOT_LOAD_SONG,
		ACTIVATE_RANDOM_PLAY,
		ACTIVATE_PLAYQUE_PLAY
	}

	private PlayerEventType eventType;
	private DtoSong song;
	private Throwable exception;
	/**
	 * Payload whose meaning depends on the event type, for example the progress value for
	 * UPDATE_PROGRESS.
	 */
	private Object object;
	
	public PlayerEvent(PlayerEventType eventType, DtoSong song,
			Throwable exception) {
		// Events without a payload carry a null object.
		this(eventType, song, exception, null);
	}

	public PlayerEvent(PlayerEventType eventType, DtoSong song,
			Throwable exception, Object object) {
		super();
		this.eventType = eventType;
		this.song = song;
		this.exception = exception;
		this.object = object;
	}

	public PlayerEventType getEventType() {
		return eventType;
	}

	public DtoSong getSong() {
		return song;
	}

	public Object getObject() {
		return object;
	}

	public Throwable getException() {
		return exception;
	}
}
