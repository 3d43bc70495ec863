package ch.garsator.upnpplayer.ui.component.playlist.mode;

/**
 * Artist or album name together with the server it comes from; two keys are equal when both
 * values are equal.
 */
public class NameServerId {
	private String name;
	private long serverId;

	NameServerId(String name, long serverId) {
		this.name = name;
		this.serverId = serverId;
	}

	@Override
	public boolean equals(Object obj) {
		// The name may be null when the database holds NULL.
		if (!(obj instanceof NameServerId)) {
			return false;
		}
		NameServerId other = (NameServerId) obj;
		return serverId == other.serverId && (name == null ? other.name == null : name.equals(other.name));
	}

	@Override
	public int hashCode() {
		return 31 * (name == null ? 0 : name.hashCode()) + (int) (serverId ^ (serverId >>> 32));
	}
}
