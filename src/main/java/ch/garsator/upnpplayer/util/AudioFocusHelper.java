/*
 * Registers itself as the listener on both request and abandon, so the system's focus changes come
 * back to onAudioFocusChange.
 */
package ch.garsator.upnpplayer.util;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests and abandons the music stream audio focus for this app.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

	AudioManager mAM;
	
	public AudioFocusHelper(Context ctx) {
		mAM = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
	}
	
	public boolean requestFocus() {
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
			mAM.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
	}
	
	public boolean abandonFocus() {
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
			mAM.abandonAudioFocus(this);
	}
	
	@Override
	public void onAudioFocusChange(int focusChange) {
		// Regaining focus requests it again, and a lasting or transient loss gives it up; other
		// changes, such as losses that allow ducking, are ignored.
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			requestFocus();
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			abandonFocus();
			break;
		// ignore other...
		}
	}

	public AudioManager getmAM() {
		return mAM;
	}

	public void setmAM(AudioManager mAM) {
		this.mAM = mAM;
	}
}
