// Stands in for the Cling UPnP library (org.teleal.cling): own code written from the callers.
package org.teleal.cling.support.model.item;

/**
 * An item of class object.item.audioItem or below.
 */
public class AudioItem extends Item {

	public String getFirstGenre() {
		return getFirstPropertyValue(Property.UPNP.GENRE.class);
	}
}
