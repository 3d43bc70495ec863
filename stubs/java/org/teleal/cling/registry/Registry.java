// Stands in for the Cling UPnP library (org.teleal.cling): own code written from the callers.
package org.teleal.cling.registry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.teleal.cling.model.meta.RemoteDevice;

/**
 * The known remote devices by UDN; listeners hear each one added or removed.
 */
public class Registry {

	private final List<DefaultRegistryListener> listeners = new CopyOnWriteArrayList<DefaultRegistryListener>();

	private final Map<String, RemoteDevice> devices = new LinkedHashMap<String, RemoteDevice>();

	public void addListener(DefaultRegistryListener listener) {
		listeners.add(listener);
	}

	/**
	 * Adds a device unless one of the same UDN is known.
	 */
	public void addDevice(RemoteDevice device) {
		synchronized (devices) {
			if (devices.containsKey(device.getIdentity().getUdn().getIdentifierString())) {
				return;
			}
			devices.put(device.getIdentity().getUdn().getIdentifierString(), device);
		}
		for (DefaultRegistryListener listener : listeners) {
			listener.remoteDeviceAdded(this, device);
		}
	}

	public void removeAllRemoteDevices() {
		List<RemoteDevice> removed;
		synchronized (devices) {
			removed = new ArrayList<RemoteDevice>(devices.values());
			devices.clear();
		}
		for (RemoteDevice device : removed) {
			for (DefaultRegistryListener listener : listeners) {
				listener.remoteDeviceRemoved(this, device);
			}
		}
	}
}
