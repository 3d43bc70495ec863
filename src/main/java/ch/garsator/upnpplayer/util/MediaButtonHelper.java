package ch.garsator.upnpplayer.util;

import android.content.ComponentName;
import android.media.AudioManager;

/**
 * Registers and unregisters a receiver for the media buttons with the AudioManager.
 */
public class MediaButtonHelper {

	public static void registerMediaButtonEventReceiver(AudioManager audioManager, ComponentName receiver) {
		audioManager.registerMediaButtonEventReceiver(receiver);
	}

	public static void unregisterMediaButtonEventReceiver(AudioManager audioManager, ComponentName receiver) {
		audioManager.unregisterMediaButtonEventReceiver(receiver);
	}
}
