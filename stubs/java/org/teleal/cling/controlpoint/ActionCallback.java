// Stands in for the Cling UPnP library (org.teleal.cling): own code written from the callers.
package org.teleal.cling.controlpoint;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.model.XmlNode;
import org.teleal.cling.model.action.ActionArgumentValue;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.RemoteService;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class ActionCallback implements Runnable {

	protected final ActionInvocation actionInvocation;

	protected ControlPoint controlPoint;

	protected ActionCallback(ActionInvocation actionInvocation) {
		this.actionInvocation = actionInvocation;
	}

	public ActionInvocation getActionInvocation() {
		return actionInvocation;
	}

	public void setControlPoint(ControlPoint controlPoint) {
		this.controlPoint = controlPoint;
	}

	/**
	 * Sends the action to the service's control URL and waits for the answer. Then calls success with the output
	 * values in the order of the service description (ui4 as UnsignedIntegerFourBytes, others as String), or failure
	 * on an HTTP error, a SOAP fault or an I/O error.
	 */
	public void run() {
		Action<?> action = actionInvocation.getAction();
		// Only remote services are handled. Any other service fails this cast with a
		// ClassCastException thrown out of run, where Cling also invokes local services.
		RemoteService service = (RemoteService) action.getService();
		StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:");
		body.append(action.getName()).append(" xmlns:u=\"").append(service.getServiceType()).append("\">");
		for (String[] argument : action.getArguments()) {
			if ("in".equals(argument[1])) {
				Object value = actionInvocation.getInput(argument[0]);
				String text = value == null ? "" : value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
				body.append('<').append(argument[0]).append('>').append(text).append("</").append(argument[0]).append('>');
			}
		}
		body.append("</u:").append(action.getName()).append("></s:Body></s:Envelope>");

		UpnpResponse response = null;
		String error;
		try {
			// A callback without a control point ends in failure here, with the caught
			// NullPointerException, where Cling throws IllegalStateException.
			response = controlPoint.getStreamClient().sendRequest(service.getControlURL(),
					service.getServiceType() + "#" + action.getName(), body.toString());
			error = "HTTP response was: " + response.getResponseDetails();
			int status = response.getStatusCode();
			XmlNode result = status == 200 || status == 500 ? XmlNode.parse(response.getBody()).child("Body").children.get(0) : null;
			if (result != null && result.name.equals("Fault")) {
				XmlNode detail = result.child("detail");
				XmlNode upnpError = detail == null ? null : detail.child("UPnPError");
				error = (upnpError == null ? result.text("faultstring")
						: upnpError.text("errorDescription") + " (" + upnpError.text("errorCode") + ")") + ", " + error;
			} else if (status == 200) {
				List<ActionArgumentValue> output = new ArrayList<ActionArgumentValue>();
				for (String[] argument : action.getArguments()) {
					if ("out".equals(argument[1])) {
						String text = result.text(argument[0]);
						// Only ui4 outputs are converted; other types stay String, where Cling
						// gives each its Java type, such as Integer for i4.
						output.add(new ActionArgumentValue(argument[0], "ui4".equals(argument[2]) && text != null
								? new UnsignedIntegerFourBytes(Long.parseLong(text)) : text));
					}
				}
				actionInvocation.setOutput(output.toArray(new ActionArgumentValue[output.size()]));
				error = null;
			}
		} catch (Exception e) {
			error = e.toString();
		}
		if (error == null) {
			success(actionInvocation);
		} else {
			failure(actionInvocation, response, "Error: " + error);
		}
	}

	public abstract void success(ActionInvocation invocation);

	public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);
}
