// Stands in for the Cling UPnP library (org.teleal.cling): own code written from the callers.
package org.teleal.cling.support.contentdirectory;

import java.net.URI;

import org.teleal.cling.model.XmlNode;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.DIDLObject.Property;
import org.teleal.cling.support.model.PersonWithRole;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.AudioItem;
import org.teleal.cling.support.model.item.Item;

/**
 * Reads DIDL-Lite: containers and items with the properties the callers use.
 */
public class DIDLParser {

	public DIDLContent parse(String xml) throws Exception {
		DIDLContent content = new DIDLContent();
		for (XmlNode node : XmlNode.parse(xml).children) {
			if (node.name.equals("container")) {
				Container container = read(new Container(), node);
				String searchable = node.attributes.get("searchable");
				container.setSearchable("1".equals(searchable) || "true".equalsIgnoreCase(searchable));
				content.getContainers().add(container);
			} else if (node.name.equals("item")) {
				String upnpClass = node.text("class");
				boolean audio = upnpClass != null && upnpClass.startsWith("object.item.audioItem");
				// Every audioItem subclass becomes a plain AudioItem, where Cling builds the
				// matching class, such as MusicTrack.
				content.getItems().add(read(audio ? new AudioItem() : new Item(), node));
			}
		}
		return content;
	}

	private <T extends DIDLObject> T read(T object, XmlNode node) {
		// Only id is read; parentID stays unset, unlike Cling.
		object.setId(node.attributes.get("id"));
		for (XmlNode child : node.children) {
			String text = child.text();
			try {
				if (child.name.equals("title")) {
					object.setTitle(text);
				} else if (child.name.equals("creator")) {
					object.setCreator(text);
				} else if (child.name.equals("artist")) {
					object.addProperty(new Property.UPNP.ARTIST(new PersonWithRole(text)));
				} else if (child.name.equals("album")) {
					object.addProperty(new Property.UPNP.ALBUM(text));
				} else if (child.name.equals("genre")) {
					object.addProperty(new Property.UPNP.GENRE(text));
				} else if (child.name.equals("albumArtURI")) {
					object.addProperty(new Property.UPNP.ALBUM_ART_URI(new URI(text)));
				} else if (child.name.equals("originalTrackNumber")) {
					object.addProperty(new Property.UPNP.ORIGINAL_TRACK_NUMBER(Integer.valueOf(text)));
				} else if (child.name.equals("date")) {
					object.addProperty(new Property.DC.DATE(text));
				} else if (child.name.equals("res")) {
					String size = child.attributes.get("size");
					// Only size and the URI are kept; protocolInfo and other res attributes that
					// Cling reads are dropped.
					object.addResource(new Res(size == null ? null : Long.valueOf(size), text));
				}
			} catch (Exception e) {
				// a value that does not parse is left out
			}
		}
		return object;
	}
}
