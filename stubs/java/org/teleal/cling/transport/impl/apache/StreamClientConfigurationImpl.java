// Stands in for the Cling UPnP library (org.teleal.cling): own code written from the callers.
package org.teleal.cling.transport.impl.apache;

public class StreamClientConfigurationImpl {

	public int getConnectionTimeoutSeconds() {
		return 20;
	}

	public int getDataReadTimeoutSeconds() {
		return 60;
	}

	/**
	 * Whether a kept-alive connection must not be used unchecked; this client then opens a fresh one per request.
	 */
	public boolean getStaleCheckingEnabled() {
		return true;
	}

	/**
	 * How often a request failing with an I/O error is sent again.
	 */
	public int getRequestRetryCount() {
		return 0;
	}
}
