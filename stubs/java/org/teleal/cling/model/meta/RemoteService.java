// Stands in for the Cling UPnP library (org.teleal.cling): own code written from the callers.
package org.teleal.cling.model.meta;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.teleal.cling.model.XmlNode;

public class RemoteService extends Service<RemoteDevice, RemoteService> {

	private final URL controlURL;

	/**
	 * Reads the actions and their arguments from the service description (SCPD).
	 */
	public RemoteService(RemoteDevice device, String serviceType, String serviceId, URL controlURL, XmlNode scpd) {
		super(device, serviceType, serviceId);
		this.controlURL = controlURL;
		Map<String, String> dataTypes = new HashMap<String, String>();
		XmlNode table = scpd.child("serviceStateTable");
		if (table != null) {
			for (XmlNode variable : table.children) {
				// Data types stay the SCPD's raw strings, where Cling turns each into a Datatype
				// object.
				dataTypes.put(variable.text("name"), variable.text("dataType"));
			}
		}
		XmlNode actionList = scpd.child("actionList");
		if (actionList != null) {
			for (XmlNode action : actionList.children) {
				List<String[]> arguments = new ArrayList<String[]>();
				XmlNode argumentList = action.child("argumentList");
				if (argumentList != null) {
					for (XmlNode argument : argumentList.children) {
						arguments.add(new String[] { argument.text("name"), argument.text("direction"),
								dataTypes.get(argument.text("relatedStateVariable")) });
					}
				}
				actions.put(action.text("name"), new Action<RemoteService>(action.text("name"), this, arguments));
			}
		}
	}

	public URL getControlURL() {
		return controlURL;
	}
}
