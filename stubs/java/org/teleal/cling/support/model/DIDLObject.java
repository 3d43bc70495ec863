// Stands in for the Cling UPnP library (org.teleal.cling): own code written from the callers.
package org.teleal.cling.support.model;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public abstract class DIDLObject {

	private String id;

	private String title;

	private String creator;

	private final List<Property<?>> properties = new ArrayList<Property<?>>();

	private final List<Res> resources = new ArrayList<Res>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public void addProperty(Property<?> property) {
		properties.add(property);
	}

	/**
	 * The first property of the given class, or null.
	 */
	@SuppressWarnings("unchecked")
	public <V> Property<V> getFirstProperty(Class<? extends Property<V>> propertyClass) {
		for (Property<?> property : properties) {
			if (propertyClass.isInstance(property)) {
				return (Property<V>) property;
			}
		}
		return null;
	}

	public <V> V getFirstPropertyValue(Class<? extends Property<V>> propertyClass) {
		Property<V> property = getFirstProperty(propertyClass);
		return property == null ? null : property.getValue();
	}

	public void addResource(Res resource) {
		resources.add(resource);
	}

	public Res getFirstResource() {
		return resources.isEmpty() ? null : resources.get(0);
	}

	/**
	 * In this stub a property holds only its value, while Cling's Property also carries the name
	 * of its DIDL-Lite descriptor, which is used when the object is written as XML.
	 */
	public abstract static class Property<V> {

		private final V value;

		protected Property(V value) {
			this.value = value;
		}

		public V getValue() {
			return value;
		}

		public static class UPNP {

			public static class ARTIST extends Property<PersonWithRole> {
				public ARTIST(PersonWithRole value) {
					super(value);
				}
			}

			public static class ALBUM extends Property<String> {
				public ALBUM(String value) {
					super(value);
				}
			}

			public static class GENRE extends Property<String> {
				public GENRE(String value) {
					super(value);
				}
			}

			public static class ALBUM_ART_URI extends Property<URI> {
				public ALBUM_ART_URI(URI value) {
					super(value);
				}
			}

			public static class ORIGINAL_TRACK_NUMBER extends Property<Integer> {
				public ORIGINAL_TRACK_NUMBER(Integer value) {
					super(value);
				}
			}
		}

		public static class DC {

			public static class DATE extends Property<String> {
				public DATE(String value) {
					super(value);
				}
			}
		}
	}
}
