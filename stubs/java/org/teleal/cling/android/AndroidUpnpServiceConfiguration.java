// Stands in for the Cling UPnP library (org.teleal.cling): own code written from the callers.
package org.teleal.cling.android;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.teleal.cling.transport.impl.apache.StreamClientConfigurationImpl;
import org.teleal.cling.transport.impl.apache.StreamClientImpl;
import org.teleal.cling.transport.spi.StreamClient;

public class AndroidUpnpServiceConfiguration {

	private final WifiManager wifiManager;

	public AndroidUpnpServiceConfiguration(WifiManager wifiManager) {
		this.wifiManager = wifiManager;
	}

	public StreamClient createStreamClient() {
		return new StreamClientImpl(new StreamClientConfigurationImpl());
	}

	/**
	 * The IPv4 address of the Wi-Fi interface, or null while it has none. Android gives it as an int with the first
	 * octet in the lowest byte.
	 */
	public InetAddress getWifiAddress() throws UnknownHostException {
		WifiInfo info = wifiManager.getConnectionInfo();
		int ip = info == null ? 0 : info.getIpAddress();
		if (ip == 0) {
			return null;
		}
		return InetAddress.getByAddress(new byte[] { (byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24) });
	}
}
