/*
 * Read-only carrier for one transfer event, handed to every interested listener. In
 * DownloadContext, progress is null for failures, and result or exception is set only for image
 * fetches.
 */
package ch.garsator.upnpplayer.context.download;

public class DownloadEvent {
	private EventType eventType;
	private DownloadType type;
	private ProgressMessage progress;
	private Object origin;
	private Object result;
	private Throwable exception;

	public DownloadEvent(EventType eventType, DownloadType type, ProgressMessage progress, Object origin, Object result, Throwable exception) {
		this.eventType = eventType;
		this.type = type;
		this.progress = progress;
		this.origin = origin;
		this.result = result;
		this.exception = exception;
	}
	
	public EventType getEventType() {
		return eventType;
	}

	public DownloadType getType() {
		return type;
	}

	public ProgressMessage getProgress() {
		return progress;
	}
	
	public Object getOrigin() {
		return origin;
	}
	
	public Object getResult() {
		return result;
	}
	
	public Throwable getException() {
		return exception;
	}
}
