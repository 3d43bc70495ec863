package ch.garsator.upnpplayer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.dto.MediaServer;
import ch.garsator.upnpplayer.service.UpnpServiceEvent.UpnpServiceEventType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.teleal.cling.UpnpService;
import org.teleal.cling.UpnpServiceImpl;
import org.teleal.cling.android.AndroidUpnpServiceConfiguration;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.message.header.STAllHeader;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.transport.impl.apache.StreamClientConfigurationImpl;
import org.teleal.cling.transport.impl.apache.StreamClientImpl;
import org.teleal.cling.transport.spi.StreamClient;

/**
 * Contains the operations that can be asked of the service.
 * 
 */
public class AndroidUpnpServiceImpl {

	/**
	 * The wait polls once per second, so this allows up to 30 checks of the IP address.
	 */
	private static final int MAX_WIFI_INTERFACE_WAIT_TIME_SECONDS = 30;

	protected UpnpService upnpService;

	protected ConnectivityManager connectivityManager;

	protected WifiManager wifiManager;

	protected WifiManager.MulticastLock multicastLock;

	/**
	 * Keyed by the device UDN identifier string, so the server list comes out in identifier order.
	 * Synchronized, as registry threads change it while the UI reads it.
	 */
	private Map<String, MediaServer> mediaServers = Collections.synchronizedMap(new TreeMap<String, MediaServer>());

	/**
	 * The list of listeners to be notified on upnpService events.
	 */
	private List<AndroidUpnpServiceEventListener> listeners = new CopyOnWriteArrayList<AndroidUpnpServiceEventListener>();

	private AndroidUpnpService androidUpnpService;

	private Context context;

	private BroadcastReceiver connectivityReceiver;

	public void onCreate(Context context) {
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		multicastLock = wifiManager.createMulticastLock(this.getClass().getSimpleName());
		// Lets the WiFi interface receive multicast discovery traffic; it is released in
		// onDestroy.
		multicastLock.acquire();

		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Runs on every connectivity change, so startUpnpService may be called many times.
		// Unregistered in onDestroy.
		this.context = context;
		context.registerReceiver(connectivityReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				// The wait for the IP address may take seconds, so it runs off the main thread.
				new Thread() {
					public void run() {
						if (!GarsatorUPnPPlayerApplication.RUNNING_IN_EMULATOR) {
							NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
							for (NetworkInfo networkInfo : networkInfos) {
								int type = networkInfo.getType();

								// Only a connected non-mobile network launches the upnpService
								if (type != ConnectivityManager.TYPE_MOBILE && networkInfo.isConnectedOrConnecting()
										&& waitUntilWifiNetworkInterfaceIsFullyAvailable(MAX_WIFI_INTERFACE_WAIT_TIME_SECONDS)) {
									startUpnpService();
									// Stops after the first usable network so one broadcast starts or
									// refreshes at most once.
									return;
								}
							}
						} else {
							// The emulator starts without any network checks.
							startUpnpService();
						}
					}
				}.start();
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		androidUpnpService = new GarsatorUpnpService();
	}

	/**
	 * Waits up to the given number of seconds until the WiFi interface has an IP address.
	 */
	private boolean waitUntilWifiNetworkInterfaceIsFullyAvailable(int timeoutSeconds) {
		if (!GarsatorUPnPPlayerApplication.RUNNING_IN_EMULATOR) {
			// We have to wait until the network interface is fully available and accepting the multicast
			// requests. Otherwise we cannot be discovered by the devices using cling.
			for (int i = 0; i < timeoutSeconds; i++) {
				final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				final int ip = wifiInfo.getIpAddress();
				// An address of 0 means none has been assigned yet.
				if (ip != 0) {
					return true;
				}

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// An interrupt ends the wait by throwing an unchecked exception.
					throw new RuntimeException(e);
				}
			}

			return false;
		} else {
			return true;
		}
	}

	/**
	 * Starts the cling Upnp service. Creates and initializes it if it hasn't been created yet.
	 * Synchronized, as each connectivity broadcast calls it from a thread of its own.
	 */
	private synchronized void startUpnpService() {
		// Created only once; later calls skip to the refresh below.
		if (upnpService == null) {
			upnpService = new UpnpServiceImpl(new AndroidUpnpServiceConfiguration(wifiManager) {

				@Override
				public StreamClient createStreamClient() {
					return new StreamClientImpl(new StreamClientConfigurationImpl() {

						@Override
						public int getConnectionTimeoutSeconds() {
							// Connection timeout of 20 seconds, read timeout of 30 seconds, no
							// stale checking and one retry per request.
							return 20;
						}

						@Override
						public int getDataReadTimeoutSeconds() {
							return 30;
						}

						@Override
						public boolean getStaleCheckingEnabled() {
							return false;
						}

						@Override
						public int getRequestRetryCount() {
							return 1;
						}

					});
				}
			});

			// Add a listener to detect which server have been added or removed
			upnpService.getRegistry().addListener(new DefaultRegistryListener() {

				@Override
				public synchronized void remoteDeviceAdded(Registry registry, RemoteDevice device) {
					// Keeps the default listener behaviour before the media server bookkeeping.
					super.remoteDeviceAdded(registry, device);

					addMediaServer(device);
				}

				@Override
				public synchronized void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
					super.remoteDeviceRemoved(registry, device);

					final String upnpId = device.getIdentity().getUdn().getIdentifierString();
					// Devices that were never media servers return null here and send no event.
					final MediaServer mediaServer = mediaServers.remove(upnpId);
					if (mediaServer != null) {
						UpnpServiceEvent evt = new UpnpServiceEvent(mediaServer.getServerId(), UpnpServiceEventType.SERVER_REMOVED);
						sendAndroidUpnpServiceEvent(evt);
					}
				}

				private void addMediaServer(RemoteDevice device) {
					final String upnpId = getUpnpId(device);
					if (isMediaServer(device)) {
						// A device announced again does not create a second server or event.
						if (!mediaServers.containsKey(upnpId)) {
							final MediaServer mediaServer = new MediaServer(device);
							mediaServers.put(upnpId, mediaServer);

							UpnpServiceEvent evt = new UpnpServiceEvent(mediaServer.getServerId(), UpnpServiceEventType.NEW_SERVER);
							sendAndroidUpnpServiceEvent(evt);
						}
					}
				}

			});

		}

		refreshMediaServers();
	}

	private void refreshMediaServers() {
		if (upnpService != null) {
			// Drops all known remote devices, so only devices answering the new search stay
			// registered.
			upnpService.getRegistry().removeAllRemoteDevices();
			upnpService.getControlPoint().search(new STAllHeader()); // Search asynchronously for all devices
		}
	}

	private void sendAndroidUpnpServiceEvent(UpnpServiceEvent evt) {
		// The list is copied on write, so listeners may be added or removed while it is iterated.
		for (AndroidUpnpServiceEventListener listener : listeners) {
			switch (evt.getEventType()) {
			case NEW_SERVER:
				listener.remoteServerAdded(evt);
				break;
			case SERVER_REMOVED:
				listener.remoteServerRemoved(evt);
				break;
			}
		}
	}

	public void onDestroy() {
		context.unregisterReceiver(connectivityReceiver);
		if (upnpService != null) {
			// The service exists only if a connectivity broadcast has started it.
			upnpService.shutdown();
		}
		// Requires onCreate to have run, because the lock is created there.
		multicastLock.release();
	}

	private String getUpnpId(RemoteDevice device) {
		return device.getIdentity().getUdn().getIdentifierString();
	}

	private boolean isMediaServer(RemoteDevice device) {
		// Compares only the device type name, so any version of MediaServer matches.
		return "MediaServer".equals(device.getType().getType());
	}

	/**
	 * Implementation of {@link AndroidUpnpService} interface.
	 * 
	 */
	public class GarsatorUpnpService implements AndroidUpnpService {

		@Override
		public Registry getRegistry() {
			// Requires the UPnP service to have started; until then upnpService is null.
			return upnpService.getRegistry();
		}

		@Override
		public ControlPoint getControlPoint() {
			return upnpService.getControlPoint();
		}

		@Override
		public List<MediaServer> getMediaServerList() {
			// Returns a copy, so callers cannot change the map; the copy iterates it, so it holds the map's lock.
			synchronized (mediaServers) {
				return new ArrayList<MediaServer>(mediaServers.values());
			}
		}

		@Override
		public MediaServer getMediaServer(String upnpId) {
			return mediaServers.get(upnpId);
		}

		@Override
		public void addUpnpServiceListener(AndroidUpnpServiceEventListener garsatorUpnpServiceEventListener) {
			listeners.add(garsatorUpnpServiceEventListener);
		}

		@Override
		public void removeUpnpServiceListener(AndroidUpnpServiceEventListener garsatorUpnpServiceEventListener) {
			listeners.remove(garsatorUpnpServiceEventListener);
		}

		@Override
		public void startRefreshMediaServerList() {
			refreshMediaServers();
		}
	}

	public AndroidUpnpService getUpnpService() {
		return androidUpnpService;
	}
}
