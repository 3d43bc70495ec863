/*
 * Drives the intro and the feature tour from the About screen, checking each page's text in order
 * and that both end on Home, then that skip leaves the intro at once. walk waits for each expected
 * page to appear in intro_content, checks the buttons on the intro's last page, and presses next.
 * page reads the text of the container's single child.
 */
package ch.garsator.upnpplayer.ui.component.intro;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayer;
import ch.garsator.upnpplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static ch.garsator.upnpplayer.AppTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** From About, "next" turns the pages of the intro and the feature tour in order and ends Home; "skip" leads Home. */
@RunWith(RobolectricTestRunner.class)
public class IntroTourTest {

	@Test
	public void nextTurnsThePagesInOrderAndSkipLeadsHome() throws Exception {
		GarsatorUPnPPlayer activity = AppTestSupport.start(false);
		click(activity, R.id.home_about);
		click(activity, R.id.about_intro);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.intro_skip).getVisibility());
		walk(activity, R.string.intro_start, R.string.intro_today, R.string.intro_features, R.string.intro_future);
		assertNotNull(activity.findViewById(R.id.home_about));

		click(activity, R.id.home_about);
		click(activity, R.id.about_feature_gallery);
		walk(activity, R.string.intro_start, R.string.feature_principle, R.string.feature_sources, R.string.feature_clickandplay,
				R.string.feature_clickandqueue, R.string.feature_playlist, R.string.feature_filters, R.string.feature_search,
				R.string.feature_abrepeat, R.string.feature_randomplay);
		assertNotNull(activity.findViewById(R.id.home_about));

		click(activity, R.id.home_about);
		click(activity, R.id.about_intro);
		click(activity, R.id.intro_skip);
		assertNotNull(activity.findViewById(R.id.home_about));
	}

	/** Checks each page in turn and presses "next" on it; the intro's last page reads "let's start". */
	private static void walk(GarsatorUPnPPlayer activity, int... pages) throws Exception {
		for (int page : pages) {
			String text = activity.getString(page);
			// Pages appear only after queued work, so this idles, with a limit of 20, until the
			// shown text matches; page gives an empty string while the container does not hold
			// exactly one child, and that never matches a real page.
			AppTestSupport.idleUntil(text, 20, () -> text.equals(page(activity)));
			// Only the intro's last page is expected to hide skip and relabel next; no such check
			// is made during the feature tour.
			if (page == R.string.intro_future) {
				assertEquals(View.GONE, activity.findViewById(R.id.intro_skip).getVisibility());
				assertEquals("let's start", ((TextView) activity.findViewById(R.id.intro_next)).getText().toString());
			}
			click(activity, R.id.intro_next);
		}
	}

	private static String page(GarsatorUPnPPlayer activity) {
		ViewGroup content = activity.findViewById(R.id.intro_content);
		return content.getChildCount() == 1 ? ((TextView) content.getChildAt(0)).getText().toString() : "";
	}
}
