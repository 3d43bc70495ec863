// Stands in for the Cling UPnP library (org.teleal.cling): own code written from the callers.
package org.teleal.cling.model.message;

/**
 * An HTTP response: status and body text.
 */
public class UpnpResponse {

	private final int statusCode;

	private final String statusMessage;

	private final String body;

	public UpnpResponse(int statusCode, String statusMessage, String body) {
		this.statusCode = statusCode;
		this.statusMessage = statusMessage;
		this.body = body;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public String getBody() {
		return body;
	}

	public String getResponseDetails() {
		return statusCode + " " + statusMessage;
	}
}
