// Stands in for the Cling UPnP library (org.teleal.cling): own code written from the callers.
package org.teleal.cling.model.action;

public class ActionArgumentValue {

	private final String name;

	private final Object value;

	public ActionArgumentValue(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
