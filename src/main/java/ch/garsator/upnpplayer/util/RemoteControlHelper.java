package ch.garsator.upnpplayer.util;

import android.media.AudioManager;

/**
 * Registers the RemoteControlClient kept by a RemoteControlClientCompat with the AudioManager.
 */
public class RemoteControlHelper {

	public static void registerRemoteControlClient(AudioManager audioManager, RemoteControlClientCompat client) {
		audioManager.registerRemoteControlClient(client.getActualRemoteControlClient());
	}
}
