package ch.garsator.upnpplayer.service;

import ch.garsator.upnpplayer.dto.MediaServer;

import java.util.List;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

/**
 * Interface for the UPnP service. Provides the functionality that we need to communicate with the UPnP platform
 * 
 */
public interface AndroidUpnpService {

	/**
	 * Add an event listener.
	 * 
	 * @param garsatorUpnpServiceEventListener
	 */
	void addUpnpServiceListener(AndroidUpnpServiceEventListener garsatorUpnpServiceEventListener);

	/**
	 * Remove an event listener.
	 * 
	 * @param garsatorUpnpServiceEventListener
	 */
	void removeUpnpServiceListener(AndroidUpnpServiceEventListener garsatorUpnpServiceEventListener);

	/**
	 * 
	 * @return The UPnP registry.
	 */
	Registry getRegistry();

	/**
	 * 
	 * @return The UPnP control point.
	 */
	ControlPoint getControlPoint();

	/**
	 * 
	 * @return A list of all discovered UPnP media servers.
	 */
	List<MediaServer> getMediaServerList();

	/**
	 * 
	 * @param upnpId
	 *            A unique id for a given media server.
	 * @return The media server object for the given upnpId.
	 */
	MediaServer getMediaServer(String upnpId);

	/**
	 * Clears the registry and starts an asynchronous search, so results arrive later through the
	 * listeners. This does nothing until the underlying UPnP service has been started by a
	 * connectivity change.
	 */
	void startRefreshMediaServerList();
}
