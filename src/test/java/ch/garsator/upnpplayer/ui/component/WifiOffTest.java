/*
 * Checks that starting the app with Wi-Fi switched off brings up one confirm dialog asking for
 * Wi-Fi. Returning Home through About must not ask again. Pressing OK in that dialog must enable
 * Wi-Fi and close it. The question is recognised by its confirm_info text, so counting over all
 * shown dialogs finds exactly the Wi-Fi one.
 */
package ch.garsator.upnpplayer.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayer;
import ch.garsator.upnpplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** With Wi-Fi off, Home asks once to switch it on, and OK switches it on. */
@RunWith(RobolectricTestRunner.class)
public class WifiOffTest {

	@Test
	public void homeAsksOnceAndOkSwitchesWifiOn() {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is switched off before the activity starts, so the first Home screen already finds
		// it missing.
		wifi.setWifiEnabled(false);
		GarsatorUPnPPlayer activity = AppTestSupport.start(false);
		String question = activity.getString(R.string.alert_dialog_wifi_missing_message);
		Dialog ask = AppTestSupport.dialog(R.id.confirm_info, question);

		// Home again (About, then back): no second question.
		AppTestSupport.click(activity, R.id.home_about);
		AppTestSupport.click(activity, R.id.about_back);
		AppTestSupport.view(activity, R.id.home_about);
		// Counts every dialog shown during the test whose confirm_info text is the question;
		// dialogs without that view add 0, so a total of 1 means the return to Home asked nothing
		// new.
		int asked = 0;
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			asked += shown.findViewById(R.id.confirm_info) != null && question.equals(
					((TextView) shown.findViewById(R.id.confirm_info)).getText().toString()) ? 1 : 0;
		}
		assertEquals(1, asked);

		assertFalse(wifi.isWifiEnabled());
		assertTrue(ask.findViewById(R.id.confirm_ok).performClick());
		assertTrue(wifi.isWifiEnabled());
		assertFalse(ask.isShowing());
	}
}
