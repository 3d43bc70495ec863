/*
 * Pauses the application's player when a wired headset is pulled out, reacting only to
 * ACTION_HEADSET_PLUG broadcasts and ignoring plug-in events.
 */
package ch.garsator.upnpplayer.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.context.player.Player;

public class HeadPhoneStateBroadcastReceiver extends BroadcastReceiver {
	private static String LOG_TAG = HeadPhoneStateBroadcastReceiver.class.getSimpleName();
	@Override
    public void onReceive(Context context, Intent intent) {
		if (intent.getAction().compareTo(Intent.ACTION_HEADSET_PLUG) == 0) {
			// The state extra is 0 when unplugged and 1 when plugged in; a missing extra yields
			// -1, which falls to the default branch and changes nothing.
			int headSetState = intent.getIntExtra("state", -1);
		    switch (headSetState){
		      case (0):
		        	Player player = GarsatorUPnPPlayerApplication.getInstance().getPlayer();
		        	player.pauseSong();
		        break;
		      default:
		        break;
		    }
		}
	}
}
