package ch.garsator.upnpplayer.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.context.player.Player;
import ch.garsator.upnpplayer.context.player.PlayerState;

/**
 * Drives the player from media buttons, such as those of a headset or of the lock screen.
 */
public class RemoteControlBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			// Each press sends a key-down and a key-up; only the key-down acts.
			if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
				return;
			}
			Player player = GarsatorUPnPPlayerApplication.getInstance().getPlayer();
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			case KeyEvent.KEYCODE_HEADSETHOOK:
				// play toggles between playing and paused.
				player.play();
				break;
			case KeyEvent.KEYCODE_MEDIA_PLAY:
				if (player.getPlayerState() != PlayerState.PLAYING) {
					player.play();
				}
				break;
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
			case KeyEvent.KEYCODE_MEDIA_STOP:
				player.pauseSong();
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				player.playNext();
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				player.playPrevious();
				break;
			default:
				break;
			}
		}
	}
}
