/*
 * Keeps the activity's screen on while at least one download runs, by counting calls: the first
 * startDownload sets the keep-screen-on flag and the stopDownload that brings the count back to
 * zero clears it. Both methods are synchronized so downloads on several threads update the count
 * consistently.
 */
package ch.garsator.upnpplayer.ui.component.server;

import android.app.Activity;
import android.util.Log;
import android.view.WindowManager;

public class ScreenStateManager
{
	public static final String LOG_TAG = "ScreenStateManager";

	private Activity baseView;

	// number of running downloads
	private int count = 0;

	public ScreenStateManager(Activity baseView)
	{
		this.baseView = baseView;
	}

	public synchronized void startDownload()
	{
		if (count == 0)
		{
			baseView.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			Log.d(LOG_TAG, "Keep Screen On: true");
		}

		count++;
	}

	public synchronized void stopDownload()
	{
		// Each stopDownload must match an earlier startDownload; with starts, start, stop the flag
		// stays set until the second stop.
		count--;

		if (count == 0)
		{
			baseView.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			Log.d(LOG_TAG, "Keep Screen On: false");
		}
	}
}
