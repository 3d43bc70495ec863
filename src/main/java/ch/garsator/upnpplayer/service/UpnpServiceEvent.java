/*
 * Carries a media server's id and whether that server was added or removed. Song progress counts
 * stay zero until setProgress fills them in.
 */
package ch.garsator.upnpplayer.service;

public class UpnpServiceEvent {

	private String serverId;

	private UpnpServiceEventType type;

	private long totalNumberOfLoadedSongs;

	private long totalNumberOfSongs;

	public UpnpServiceEvent(String serverId, UpnpServiceEventType type) {
		this.serverId = serverId;
		this.type = type;
	}

	public String getServerId() {
		return serverId;
	}

	public UpnpServiceEventType getEventType() {
		return type;
	}

	/**
	 * Stores both counts as given, without any range check.
	 */
	public void setProgress(long totalNumberOfLoadedSongs, long totalNumberOfSongs) {
		this.totalNumberOfLoadedSongs = totalNumberOfLoadedSongs;
		this.totalNumberOfSongs = totalNumberOfSongs;
	}

	public long getTotalNumberOfLoadedSongs() {
		return totalNumberOfLoadedSongs;
	}

	public long getTotalNumberOfSongs() {
		return totalNumberOfSongs;
	}

	/**
	 * When the event is dispatched, this type selects which listener callback receives it.
	 */
	public static enum UpnpServiceEventType {
		NEW_SERVER, SERVER_REMOVED;
	}

}
