/*
 * Receives callbacks when a media server is added or removed, each carrying its event.
 */
package ch.garsator.upnpplayer.service;

/**
 * Listener for upnp events.
 * 
 */
public interface AndroidUpnpServiceEventListener {

	public void remoteServerAdded(UpnpServiceEvent evt);

	public void remoteServerRemoved(UpnpServiceEvent evt);
}
