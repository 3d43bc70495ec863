// Stands in for the Cling UPnP library (org.teleal.cling): own code written from the callers.
package org.teleal.cling.transport.spi;

import java.io.IOException;
import java.net.URL;

import org.teleal.cling.model.message.UpnpResponse;

/**
 * Sends HTTP requests to devices.
 */
public interface StreamClient {

	/**
	 * A GET when body is null, else a SOAP POST with the given SOAP action. HTTP errors come back as responses.
	 */
	UpnpResponse sendRequest(URL url, String soapAction, String body) throws IOException;
}
