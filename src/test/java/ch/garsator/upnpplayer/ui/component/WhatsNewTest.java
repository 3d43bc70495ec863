/*
 * Stores an older version as the last release info shown, then starts the app. Exactly one dialog
 * must appear, the what's-new dialog with this version's notes, and the stored version must become
 * the current one as it opens. After it is closed, going through About and starting the app again
 * show no further dialog, since the shown-dialog count stays at one.
 */
package ch.garsator.upnpplayer.ui.component;

import android.app.Dialog;
import android.widget.TextView;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayer;
import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static ch.garsator.upnpplayer.AppTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The first Home after a new version shows the release notes once. */
@RunWith(RobolectricTestRunner.class)
public class WhatsNewTest {

	@Test
	public void firstHomeOfANewVersionShowsTheReleaseNotesOnce() throws Exception {
		// A stored version other than the running one makes Home show the notes.
		GarsatorUPnPPlayerApplication.getInstance().getSharedPreferences(HomeContent.PREFS_NAME, 0).edit()
				.putString("ShowedReleaseInfo", "0.9").commit();
		GarsatorUPnPPlayer a = AppTestSupport.start(false);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("What's new", text(dialog, R.id.confirm_title));
		assertTrue(text(dialog, R.id.confirm_info).startsWith("Version 1.0\n\n- Play music from UPnP media servers"));
		// The version is saved as the dialog opens, before the user closes it.
		assertEquals("1.0", GarsatorUPnPPlayerApplication.getInstance().getSharedPreferences(HomeContent.PREFS_NAME, 0)
				.getString("ShowedReleaseInfo", null));
		assertTrue(dialog.findViewById(R.id.confirm_ok).performClick());
		assertTrue(!dialog.isShowing());

		click(a, R.id.home_about);
		click(a, R.id.about_back);
		// A fresh start reaches Home without showing the notes again.
		assertTrue(AppTestSupport.start(false).findViewById(R.id.home_about) != null);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
