// Stands in for the Cling UPnP library (org.teleal.cling): own code written from the callers.
package org.teleal.cling.support.model.container;

import org.teleal.cling.support.model.DIDLObject;

public class Container extends DIDLObject {

	private Boolean searchable = Boolean.FALSE;

	public Boolean isSearchable() {
		return searchable;
	}

	public void setSearchable(Boolean searchable) {
		this.searchable = searchable;
	}
}
