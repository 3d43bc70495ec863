// Stands in for the Cling UPnP library (org.teleal.cling): own code written from the callers.
package org.teleal.cling.model.message.header;

/**
 * The search target of an SSDP search for all devices and services.
 */
public class STAllHeader {

	public String getString() {
		return "ssdp:all";
	}
}
