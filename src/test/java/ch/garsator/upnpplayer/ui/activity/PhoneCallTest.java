/*
 * Plays one queued song, then simulates phone calls by setting the shadow call state and
 * broadcasting the matching phone-state Intent. While a call rings or is off hook the audio must
 * not play. When the call goes idle the song plays again if a wired headset is reported, and stays
 * paused if not. The phone helper waits after each broadcast so the receiver has run before the
 * player is checked.
 */
package ch.garsator.upnpplayer.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayer;
import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A call pauses the song; when it ends, the song resumes only with a wired headset on. */
@RunWith(RobolectricTestRunner.class)
public class PhoneCallTest {

	@Test
	public void callsPauseTheSongAndItResumesAfterwardsWithAHeadsetOn() throws Exception {
		GarsatorUPnPPlayer activity = AppTestSupport.start(false);
		AppTestSupport.queueSongs("file:///", "Call Song");
		AppTestSupport.click(activity, R.id.home_player);
		AppTestSupport.playFromQueueList(activity, 0);
		AudioManager audioManager = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		audioManager.setWiredHeadsetOn(true); // the headset plugged in, as the system reports it

		phone(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
		assertFalse(AppTestSupport.audio().isReallyPlaying());
		phone(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertFalse(AppTestSupport.audio().isReallyPlaying());
		phone(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
		assertTrue("resumed after the call with the headset on", AppTestSupport.audio().isReallyPlaying());

		// Removing the headset is the only change before the second call, so the different result
		// at idle comes from the headset check.
		audioManager.setWiredHeadsetOn(false);
		phone(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertFalse(AppTestSupport.audio().isReallyPlaying());
		phone(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
		assertFalse("stays paused without a headset", AppTestSupport.audio().isReallyPlaying());
	}

	/**
	 * Sets both the TelephonyManager call state and the broadcast's state extra, so either source
	 * of the call state gives the same answer.
	 */
	private static void phone(int callState, String extraState) throws InterruptedException {
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(callState);
		app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, extraState));
		// Lets the helper idle the app for 100 so the broadcast receiver and any work it posts
		// have run.
		AppTestSupport.idleFor(100);
	}

	/**
	 * The application context serves both the system-service lookups and the broadcast.
	 */
	private static Context app() {
		return GarsatorUPnPPlayerApplication.getInstance();
	}
}
