/*
 * Checks the info messages and the hint line. The empty Library shows the no-songs message, whose
 * button switches to Sources. The empty play queue shows its message, whose button switches to the
 * Library, where the hint line for missing genre filters appears. With the hide-hintline
 * preference on, reopening the Library shows neither the hint area nor the info area.
 * clickInfoButton checks the message and its button, then clicks it.
 */
package ch.garsator.upnpplayer.ui.framework;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayer;
import ch.garsator.upnpplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The no-songs and empty-queue messages with their buttons; hint lines unless the preference hides them. */
@RunWith(RobolectricTestRunner.class)
public class InfoMessagesTest {

	@Test
	public void messagesButtonsAndHintLines() throws Exception {
		final GarsatorUPnPPlayer activity = AppTestSupport.start(false);
		AppTestSupport.click(activity, R.id.home_playlist);
		clickInfoButton(activity, R.string.no_songs_in_libraries_info, "Switch to Sources");
		// The result is unused: looking up the refresh button checks that the Sources screen is
		// now shown.
		AppTestSupport.view(activity, R.id.server_refresh);

		AppTestSupport.click(activity, R.id.action_bar_general_player);
		clickInfoButton(activity, R.string.no_songs_in_playqueue_info, "Switch to Library");
		final View hints = AppTestSupport.view(activity, R.id.info_hintline_area);
		// The hint area appears after the Library is reached through the queue's button.
		AppTestSupport.idleUntil("the Library's hint lines", 10, () -> hints.getVisibility() == View.VISIBLE);
		TextView hintLine = AppTestSupport.view(activity, R.id.info_hintline);
		assertTrue(hintLine.getText().toString().contains(activity.getString(R.string.hint_library_no_genre_filters)));

		// The preference is committed before going home and back, so the Library is shown again
		// with the hint line hidden.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("PREF_HIDE_HINTLINE", true).commit();
		AppTestSupport.click(activity, R.id.action_bar_general_home);
		AppTestSupport.click(activity, R.id.home_playlist);
		final ListView list = AppTestSupport.view(activity, R.id.playlist_sourcelist);
		// A set adapter shows the Library list was drawn before the areas are checked.
		AppTestSupport.idleUntil("the Library list", 10, () -> list.getAdapter() != null);
		assertEquals(View.GONE, AppTestSupport.view(activity, R.id.info_hintline_area).getVisibility());
		assertEquals(View.GONE, AppTestSupport.view(activity, R.id.info_area).getVisibility());
	}

	private static void clickInfoButton(GarsatorUPnPPlayer activity, int info, String button) {
		LinearLayout area = AppTestSupport.view(activity, R.id.info_area);
		assertEquals(View.VISIBLE, area.getVisibility());
		assertEquals(activity.getString(info), ((TextView) AppTestSupport.view(activity, R.id.info_text)).getText().toString());
		// The third child, at index 2, is the button of the info area.
		Button switchButton = (Button) area.getChildAt(2);
		assertEquals(button, switchButton.getText().toString());
		switchButton.performClick();
	}
}
