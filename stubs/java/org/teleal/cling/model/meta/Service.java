// Stands in for the Cling UPnP library (org.teleal.cling): own code written from the callers.
package org.teleal.cling.model.meta;

import java.util.HashMap;
import java.util.Map;

public abstract class Service<D, S> {

	private final D device;

	private final String serviceType;

	final String serviceId;

	protected final Map<String, Action<S>> actions = new HashMap<String, Action<S>>();

	protected Service(D device, String serviceType, String serviceId) {
		this.device = device;
		this.serviceType = serviceType;
		this.serviceId = serviceId;
	}

	public D getDevice() {
		return device;
	}

	public String getServiceType() {
		return serviceType;
	}

	/**
	 * The action of the given name, or null.
	 */
	public Action<S> getAction(String name) {
		return actions.get(name);
	}
}
