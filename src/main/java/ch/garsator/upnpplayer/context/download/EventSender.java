/*
 * Contract for broadcasting transfer events; the short form passes no result and no exception.
 */
package ch.garsator.upnpplayer.context.download;

public interface EventSender {
	void sendEvent(EventType eventType, DownloadType type, ProgressMessage progress, Object origin);
	void sendEvent(EventType eventType, DownloadType type, ProgressMessage progress, Object origin, Object result, Throwable exception);
}
