// Stands in for the Cling UPnP library (org.teleal.cling): own code written from the callers.
package org.teleal.cling.support.model;

/**
 * A resource of a DIDL-Lite object: its URL and size in bytes (null if not given).
 */
public class Res {

	private final Long size;

	private final String value;

	public Res(Long size, String value) {
		this.size = size;
		this.value = value;
	}

	public Long getSize() {
		return size;
	}

	public String getValue() {
		return value;
	}
}
