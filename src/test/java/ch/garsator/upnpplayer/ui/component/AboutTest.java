/*
 * Walks the About screen from Home: it reads the version label, opens the rate dialog and checks
 * the store Intent, follows the FAQ link and presses the mail link. For the FAQ, it builds the
 * WebViewActivity from the Intent About started and checks that its WebView loaded the URL_KEY
 * extra. It then calls the WebViewClient's error callback by hand to see the loading dialog close
 * and the failure dialog appear. The failure dialog's button finishes the page.
 */
package ch.garsator.upnpplayer.ui.component;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayer;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.ui.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** About shows the version, opens the store, the FAQ page (loading and error dialogs) and the mail app. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void versionRateFaqAndMail() {
		GarsatorUPnPPlayer activity = AppTestSupport.start(false);
		AppTestSupport.click(activity, R.id.home_about);
		assertEquals("Version 1.0", ((TextView) AppTestSupport.view(activity, R.id.about_view_about_version)).getText().toString());

		AppTestSupport.click(activity, R.id.about_view_rate_market);
		Dialog rate = AppTestSupport.dialog(R.id.about_market_open, null);
		assertTrue(rate.findViewById(R.id.about_market_open).performClick());
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=ch.garsator.upnpplayer", store.getDataString());
		// Opening the store also closes the rate dialog.
		assertFalse(rate.isShowing());

		AppTestSupport.click(activity, R.id.about_view_faq);
		Intent faq = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), faq.getComponent().getClassName());
		String url = faq.getStringExtra("URL_KEY");
		assertEquals("http://www.player.example/player/#en/faq", url);
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, faq).setup().get();
		WebView web = AppTestSupport.view(page, R.id.webview);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// The loading ProgressDialog is the newest dialog as soon as the page starts.
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// The web stack reports that the host is not reached.
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "host not found", url);
		assertFalse(loading.isShowing());
		// The failure text is the URL, a colon and the description passed to onReceivedError.
		Dialog failed = AppTestSupport.dialog(R.id.webview_dialog_failed_text, url + ": host not found");
		assertTrue(failed.findViewById(R.id.webview_dialog_failed_button).performClick());
		// Closing the failure dialog also ends the web page activity.
		assertTrue(page.isFinishing());

		AppTestSupport.click(activity, R.id.about_view_send_mail);
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// EXTRA_EMAIL takes an array, here holding the single support address.
		assertArrayEquals(new String[] { "player@player.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}
}
