// Stands in for the Cling UPnP library (org.teleal.cling): own code written from the callers.
package org.teleal.cling.transport.impl.apache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.transport.spi.StreamClient;

public class StreamClientImpl implements StreamClient {

	private final StreamClientConfigurationImpl configuration;

	public StreamClientImpl(StreamClientConfigurationImpl configuration) {
		this.configuration = configuration;
	}

	public UpnpResponse sendRequest(URL url, String soapAction, String body) throws IOException {
		for (int retry = 0;; retry++) {
			try {
				return send(url, soapAction, body);
			} catch (IOException e) {
				if (retry >= configuration.getRequestRetryCount()) {
					throw e;
				}
			}
		}
	}

	private UpnpResponse send(URL url, String soapAction, String body) throws IOException {
		// This stub sends each request through HttpURLConnection with no proxy, unlike Cling's
		// Apache transport, which sends requests through Apache HttpClient.
		HttpURLConnection connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
		connection.setConnectTimeout(configuration.getConnectionTimeoutSeconds() * 1000);
		connection.setReadTimeout(configuration.getDataReadTimeoutSeconds() * 1000);
		if (configuration.getStaleCheckingEnabled()) {
			// no kept-alive connection that may have gone stale: a fresh one per request
			connection.setRequestProperty("Connection", "close");
		}
		if (body != null) {
			byte[] bytes = body.getBytes("UTF-8");
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setFixedLengthStreamingMode(bytes.length);
			connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
			connection.setRequestProperty("SOAPACTION", "\"" + soapAction + "\"");
			OutputStream out = connection.getOutputStream();
			out.write(bytes);
			out.close();
		}
		int status = connection.getResponseCode();
		InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
		String text = "";
		if (in != null) {
			text = new String(in.readAllBytes(), "UTF-8");
			in.close();
		}
		return new UpnpResponse(status, connection.getResponseMessage(), text);
	}
}
