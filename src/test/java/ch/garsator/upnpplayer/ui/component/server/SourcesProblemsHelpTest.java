/*
 * Checks the connection-problems dialog on the Sources screen. Its open button closes the dialog
 * and starts WebViewActivity with the help address in the "URL_KEY" extra; that activity, built
 * from the same intent, loads the address into its web view. Its cancel button closes the dialog
 * without starting anything.
 */
package ch.garsator.upnpplayer.ui.component.server;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayer;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.ui.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The connection-problems dialog opens the help page in the app's web view, or is cancelled. */
@RunWith(RobolectricTestRunner.class)
public class SourcesProblemsHelpTest {

	/**
	 * The address expected in the intent and in the web view.
	 */
	private static final String HELP = "http://www.upnp-help.example/player/";

	@Test
	public void problemsDialogOpensHelpOrCancels() throws Exception {
		GarsatorUPnPPlayer activity = AppTestSupport.start(false);
		AppTestSupport.click(activity, R.id.home_server);

		AppTestSupport.click(activity, R.id.server_problems);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(dialog.findViewById(R.id.server_problems_open).performClick());
		assertFalse(dialog.isShowing());
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(HELP, started.getStringExtra("URL_KEY"));
		// The activity is built from the captured intent, so the extra reaches it as the app
		// passes it.
		WebViewActivity help = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
		assertEquals(HELP, shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());

		AppTestSupport.click(activity, R.id.server_problems);
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.findViewById(R.id.server_problems_cancel).performClick());
		assertFalse(dialog.isShowing());
		// getNextStartedActivity takes intents off a queue, so null means cancel started no new
		// activity.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}
}
