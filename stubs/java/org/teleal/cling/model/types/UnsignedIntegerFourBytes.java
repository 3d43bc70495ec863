// Stands in for the Cling UPnP library (org.teleal.cling): own code written from the callers.
package org.teleal.cling.model.types;

/**
 * A UPnP ui4 value.
 */
public class UnsignedIntegerFourBytes {

	private final Long value;

	public UnsignedIntegerFourBytes(long value) {
		this.value = value;
	}

	public Long getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value.toString();
	}
}
