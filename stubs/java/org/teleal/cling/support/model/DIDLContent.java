// Stands in for the Cling UPnP library (org.teleal.cling): own code written from the callers.
package org.teleal.cling.support.model;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

public class DIDLContent {

	private final List<Container> containers = new ArrayList<Container>();

	private final List<Item> items = new ArrayList<Item>();

	public List<Container> getContainers() {
		return containers;
	}

	public List<Item> getItems() {
		return items;
	}
}
