// Stands in for the Cling UPnP library (org.teleal.cling): own code written from the callers.
package org.teleal.cling.model.meta;

import java.util.List;

public class Action<S> {

	private final String name;

	private final S service;

	/**
	 * Name, direction ("in" or "out") and data type of each argument, in the order of the service description.
	 */
	private final List<String[]> arguments;

	public Action(String name, S service, List<String[]> arguments) {
		this.name = name;
		this.service = service;
		this.arguments = arguments;
	}

	public String getName() {
		return name;
	}

	public S getService() {
		return service;
	}

	public List<String[]> getArguments() {
		return arguments;
	}
}
