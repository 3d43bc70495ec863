// Stands in for the Cling UPnP library (org.teleal.cling): own code written from the callers.
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.RemoteDevice;

/**
 * Hears devices come and go; does nothing unless overridden.
 */
public class DefaultRegistryListener {

	public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
	}

	public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
	}
}
