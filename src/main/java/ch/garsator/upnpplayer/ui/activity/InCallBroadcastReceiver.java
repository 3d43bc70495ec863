/*
 * Pauses playback when a call rings or is answered, and resumes it once the phone is idle again.
 * Two static flags record whether music was playing at the ringing stage and at the off-hook
 * stage. They are static so their values carry over between onReceive calls, even on different
 * receiver instances. getWasPlayingBefore reports whether either flag is still set.
 */
package ch.garsator.upnpplayer.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.context.player.Player;
import ch.garsator.upnpplayer.context.player.PlayerState;

public class InCallBroadcastReceiver extends BroadcastReceiver {
	
	private static String LOG_TAG = InCallBroadcastReceiver.class.getSimpleName();
	static private boolean  wasPlayingBeforeRinging = false;
	static private boolean  wasPlayingBeforeOffHook = false;
	
	static public boolean getWasPlayingBefore() {
		// True if playback was interrupted at either stage and has not been resumed since.
		return wasPlayingBeforeRinging | wasPlayingBeforeOffHook;
	}
	
	@Override
    public void onReceive(Context context, Intent intent) {
		
		Player player = GarsatorUPnPPlayerApplication.getInstance().getPlayer();
		
        if(intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
        	          
           TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
           AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
           // The call state comes from TelephonyManager rather than from the intent extras, so it
           // is the current state at the moment the broadcast is handled.
           int callState = tm.getCallState();
           
           Log.d(LOG_TAG, "Call State Changed to: " + callState);
           
           // With no player, nothing is paused or resumed and both flags keep their old values.
           if(player != null) 
	           switch(callState){
	              case TelephonyManager.CALL_STATE_RINGING:         	  
	            	  if(player.getPlayerState() == PlayerState.PLAYING) {
	            		  wasPlayingBeforeRinging = true;
	            		  player.pauseSong();
	            	  } else {
	            		  wasPlayingBeforeRinging = false;
	            	  }
	            	  break;
	              // Example: music plays and the phone rings, so the ringing flag is set and
	              // playback pauses. Answering then finds a paused player and clears the off-hook
	              // flag, but the ringing flag still holds, so playback resumes at idle.
	              case TelephonyManager.CALL_STATE_OFFHOOK:         	
	            	  if(player.getPlayerState() == PlayerState.PLAYING) {
	            		  wasPlayingBeforeOffHook = true;
	            		  player.pauseSong();
	            	  } else {
	            		  wasPlayingBeforeOffHook = false;
	            	  }            	  
	            	  break;
	              case TelephonyManager.CALL_STATE_IDLE:
	            	  // Resumes only while a wired headset is plugged in, so audio does not
	            	  // restart on the speaker after a call; otherwise the flags stay set for a
	            	  // later idle broadcast.
	            	  if(am.isWiredHeadsetOn() && (wasPlayingBeforeRinging | wasPlayingBeforeOffHook)){
	            		  player.resumeSong();
	            		  wasPlayingBeforeRinging = false;
	            		  wasPlayingBeforeOffHook = false;
	            	  }
	            	  break;
	            }
        }
      }

}
