// Stands in for the Cling UPnP library (org.teleal.cling): own code written from the callers.
package org.teleal.cling.model.meta;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.model.XmlNode;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.transport.spi.StreamClient;

public class RemoteDevice {

	private final Identity identity;

	private final DeviceType type;

	private final DeviceDetails details;

	private final List<RemoteService> services = new ArrayList<RemoteService>();

	/**
	 * Reads the root device of a device description; fetches each service's description (SCPD) with the client.
	 */
	public RemoteDevice(URL descriptorURL, XmlNode description, StreamClient client) throws IOException {
		XmlNode device = description.child("device");
		String base = description.text("URLBase");
		URL baseURL = base == null || base.length() == 0 ? descriptorURL : new URL(base);
		identity = new Identity(new UDN(device.text("UDN")), descriptorURL);
		type = new DeviceType(device.text("deviceType"));
		details = new DeviceDetails(device.text("friendlyName"));
		// Only the root device's own services are read, and findService looks only at them.
		// Embedded devices are skipped, where Cling reads them and also searches their services.
		XmlNode serviceList = device.child("serviceList");
		if (serviceList != null) {
			for (XmlNode service : serviceList.children) {
				URL scpdURL = new URL(baseURL, service.text("SCPDURL"));
				UpnpResponse response = client.sendRequest(scpdURL, null, null);
				if (response.getStatusCode() != 200) {
					throw new IOException(scpdURL + ": " + response.getResponseDetails());
				}
				services.add(new RemoteService(this, service.text("serviceType"), service.text("serviceId"),
						new URL(baseURL, service.text("controlURL")), XmlNode.parse(response.getBody())));
			}
		}
	}

	public Identity getIdentity() {
		return identity;
	}

	public DeviceType getType() {
		return type;
	}

	public DeviceDetails getDetails() {
		return details;
	}

	/**
	 * The service of the given id, or null.
	 */
	public RemoteService findService(ServiceId serviceId) {
		for (RemoteService service : services) {
			if (serviceId.toString().equals(service.serviceId)) {
				return service;
			}
		}
		return null;
	}

	public static class Identity {

		private final UDN udn;

		private final URL descriptorURL;

		Identity(UDN udn, URL descriptorURL) {
			this.udn = udn;
			this.descriptorURL = descriptorURL;
		}

		public UDN getUdn() {
			return udn;
		}

		public URL getDescriptorURL() {
			return descriptorURL;
		}
	}

	public static class UDN {

		private final String identifierString;

		UDN(String udn) {
			identifierString = udn.startsWith("uuid:") ? udn.substring(5) : udn;
		}

		/**
		 * The unique device name without its "uuid:" prefix.
		 */
		public String getIdentifierString() {
			return identifierString;
		}
	}

	public static class DeviceType {

		private final String type;

		DeviceType(String deviceType) {
			// urn:schemas-upnp-org:device:MediaServer:1
			String[] parts = deviceType.split(":");
			type = parts.length > 3 ? parts[3] : deviceType;
		}

		public String getType() {
			return type;
		}
	}

	public static class DeviceDetails {

		private final String friendlyName;

		DeviceDetails(String friendlyName) {
			this.friendlyName = friendlyName;
		}

		public String getFriendlyName() {
			return friendlyName;
		}
	}
}
