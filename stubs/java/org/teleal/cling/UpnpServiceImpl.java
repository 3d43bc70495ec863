// Stands in for the Cling UPnP library (org.teleal.cling): own code written from the callers.
package org.teleal.cling;

import org.teleal.cling.android.AndroidUpnpServiceConfiguration;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public class UpnpServiceImpl implements UpnpService {

	private final Registry registry = new Registry();

	private final ControlPoint controlPoint;

	public UpnpServiceImpl(AndroidUpnpServiceConfiguration configuration) {
		controlPoint = new ControlPoint(configuration, registry);
	}

	public Registry getRegistry() {
		return registry;
	}

	public ControlPoint getControlPoint() {
		return controlPoint;
	}

	public void shutdown() {
		controlPoint.shutdown();
	}
}
