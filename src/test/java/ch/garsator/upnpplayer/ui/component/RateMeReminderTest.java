/*
 * Seeds Home's shared preferences so the release notes count as shown and the next reminder time
 * lies one second in the past, which makes Home show the rate-me reminder instead of its buttons.
 * Each button is tried on a reminder made due again. Mail starts a send Intent, and later moves
 * the next time two days ahead. Never and rate store -1, and rate also opens the store dialog.
 */
package ch.garsator.upnpplayer.ui.component;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayer;
import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static ch.garsator.upnpplayer.AppTestSupport.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A due reminder opens from Home; mail and rate start their Intents, later postpones it, never and rate stop it. */
@RunWith(RobolectricTestRunner.class)
public class RateMeReminderTest {

	private static final String NEXT = HomeContent.PREFS_NEXT_RATE_ME_REMINDER;

	@Test
	public void dueReminderOffersMailLaterNeverAndRate() throws Exception {
		SharedPreferences prefs = GarsatorUPnPPlayerApplication.getInstance().getSharedPreferences(HomeContent.PREFS_NAME, 0);
		// Storing the running version as shown keeps the what's-new dialog away, and a time one
		// second ago makes the reminder due.
		prefs.edit().putString("ShowedReleaseInfo", "1.0").putLong(NEXT, System.currentTimeMillis() - 1000).commit();
		GarsatorUPnPPlayer a = AppTestSupport.start(false);
		// Home's About button is absent while the reminder fills the screen.
		assertNull(a.findViewById(R.id.home_about));

		click(a, R.id.ratemereminder_send_mail_btn);
		Intent mail = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { "player@player.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// Two days in milliseconds: 2 × 24 × 3600 × 1000 = 172,800,000.
		long later = System.currentTimeMillis() + 2 * 24 * 3600 * 1000L;
		click(a, R.id.ratemereminder_later_btn);
		// A minute of slack covers the time between computing the expected value and the click.
		assertTrue(Math.abs(prefs.getLong(NEXT, 0) - later) < 60000);
		assertNotNull(a.findViewById(R.id.home_about));

		prefs.edit().putLong(NEXT, System.currentTimeMillis() - 1000).commit();
		reloadHome(a);
		click(a, R.id.ratemereminder_never_btn);
		// -1 is what both never and rate store, and Home then skips the reminder.
		assertEquals(-1L, prefs.getLong(NEXT, 0));
		reloadHome(a);
		assertNotNull(a.findViewById(R.id.home_about));

		prefs.edit().putLong(NEXT, System.currentTimeMillis() - 1000).commit();
		reloadHome(a);
		click(a, R.id.ratemereminder_rate_btn);
		assertEquals(-1L, prefs.getLong(NEXT, 0));
		assertNotNull(a.findViewById(R.id.home_about));
		// Rating opens the same store dialog as About, whose button starts the store Intent.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.about_market_open).performClick());
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=ch.garsator.upnpplayer"), store.getData());
	}

	/** Leaves Home for About and comes back, so Home checks the reminder again. */
	private static void reloadHome(GarsatorUPnPPlayer a) {
		click(a, R.id.home_about);
		click(a, R.id.about_back);
	}
}
