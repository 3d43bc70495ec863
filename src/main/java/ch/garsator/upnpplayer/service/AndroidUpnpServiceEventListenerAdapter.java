/*
 * Implements both listener callbacks as no-ops, so a subclass overrides only the one it needs.
 */
package ch.garsator.upnpplayer.service;

public class AndroidUpnpServiceEventListenerAdapter implements AndroidUpnpServiceEventListener {

	@Override
	public void remoteServerAdded(UpnpServiceEvent evt) {
		// Do nothing
	}

	@Override
	public void remoteServerRemoved(UpnpServiceEvent evt) {
		// Do nothing
	}
}
