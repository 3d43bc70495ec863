// Stands in for the Cling UPnP library (org.teleal.cling): own code written from the callers.
package org.teleal.cling;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public interface UpnpService {

	Registry getRegistry();

	ControlPoint getControlPoint();

	void shutdown();
}
