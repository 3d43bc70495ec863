/*
 * Callback that tells a listener whether the screen should stay on; MainActivity receives it from
 * the download context.
 */
package ch.garsator.upnpplayer.ui.activity;

public interface KeepScreenOnListener {
	public void keepScreenOn(boolean keepScreenOn);
}
