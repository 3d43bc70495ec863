// Stands in for the Cling UPnP library (org.teleal.cling): own code written from the callers.
package org.teleal.cling.support.model;

public class PersonWithRole {

	private final String name;

	public PersonWithRole(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
