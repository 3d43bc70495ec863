// Stands in for the Cling UPnP library (org.teleal.cling): own code written from the callers.
package org.teleal.cling.controlpoint;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.teleal.cling.android.AndroidUpnpServiceConfiguration;
import org.teleal.cling.model.XmlNode;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.message.header.STAllHeader;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.transport.spi.StreamClient;

public class ControlPoint {

	private static final Logger log = Logger.getLogger(ControlPoint.class.getName());

	/**
	 * Seconds a device may wait before it answers a search.
	 */
	private static final int MX = 3;

	private static final Pattern LOCATION = Pattern.compile("(?im)^LOCATION:\\s*(\\S+)");

	private final AndroidUpnpServiceConfiguration configuration;

	private final Registry registry;

	private final StreamClient streamClient;

	private volatile boolean shutdown;

	public ControlPoint(AndroidUpnpServiceConfiguration configuration, Registry registry) {
		this.configuration = configuration;
		this.registry = registry;
		streamClient = configuration.createStreamClient();
	}

	StreamClient getStreamClient() {
		return streamClient;
	}

	/**
	 * Sends an SSDP search out of the Wi-Fi interface only, nothing while it has no address. For MX + 1 seconds a
	 * background thread then reads the answers and puts each device new by its UDN in the registry.
	 */
	public void search(final STAllHeader header) {
		final InetAddress address;
		try {
			address = configuration.getWifiAddress();
		} catch (IOException e) {
			return;
		}
		if (address == null || shutdown) {
			return;
		}
		// Devices found here never expire, and announcements (NOTIFY) are not heard: only answers
		// to this search within MX + 1 seconds reach the registry. Cling also tracks announcements
		// and drops devices whose max-age runs out.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				searchFrom(address, header.getString());
			}
		}, "upnp-search");
		thread.setDaemon(true);
		thread.start();
	}

	private void searchFrom(InetAddress address, String target) {
		MulticastSocket socket = null;
		try {
			socket = new MulticastSocket(new InetSocketAddress(address, 0));
			socket.setNetworkInterface(NetworkInterface.getByInetAddress(address));
			byte[] request = ("M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: " + MX
					+ "\r\nST: " + target + "\r\n\r\n").getBytes("US-ASCII");
			DatagramPacket packet = new DatagramPacket(request, request.length, InetAddress.getByName("239.255.255.250"), 1900);
			// twice, as UDP may lose one
			socket.send(packet);
			socket.send(packet);
			Set<String> locations = new HashSet<String>();
			byte[] buffer = new byte[4096];
			long end = System.currentTimeMillis() + (MX + 1) * 1000;
			for (long left; (left = end - System.currentTimeMillis()) > 0 && !shutdown;) {
				socket.setSoTimeout((int) left);
				DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
				try {
					socket.receive(answer);
				} catch (SocketTimeoutException e) {
					break;
				}
				Matcher location = LOCATION.matcher(new String(buffer, 0, answer.getLength(), "ISO-8859-1"));
				if (location.find() && locations.add(location.group(1))) {
					addDevice(location.group(1));
				}
			}
		} catch (IOException e) {
			log.warning("UPnP search failed: " + e);
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}

	private void addDevice(String location) {
		try {
			URL url = new URL(location);
			UpnpResponse response = streamClient.sendRequest(url, null, null);
			if (response.getStatusCode() != 200) {
				throw new IOException(response.getResponseDetails());
			}
			registry.addDevice(new RemoteDevice(url, XmlNode.parse(response.getBody()), streamClient));
		} catch (IOException e) {
			log.warning("Cannot read the device description at " + location + ": " + e);
		}
	}

	public void shutdown() {
		shutdown = true;
	}
}
