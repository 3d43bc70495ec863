package ch.garsator.upnpplayer.util;

import android.app.PendingIntent;
import android.media.RemoteControlClient;

/**
 * Keeps a RemoteControlClient, which shows the playing song and its state on the lock screen and
 * on other remote controls, and passes the player's updates on to it.
 */
public class RemoteControlClientCompat {

	private final RemoteControlClient remoteControlClient;

	/**
	 * The pending intent is broadcast when a remote control button is pressed.
	 */
	public RemoteControlClientCompat(PendingIntent pendingIntent) {
		remoteControlClient = new RemoteControlClient(pendingIntent);
	}

	public void setPlaybackState(int state) {
		remoteControlClient.setPlaybackState(state);
	}

	public void setTransportControlFlags(int flags) {
		remoteControlClient.setTransportControlFlags(flags);
	}

	/**
	 * The editor's putString and putLong chain; apply sends the values.
	 */
	public RemoteControlClient.MetadataEditor editMetadata(boolean startEmpty) {
		return remoteControlClient.editMetadata(startEmpty);
	}

	RemoteControlClient getActualRemoteControlClient() {
		return remoteControlClient;
	}
}
