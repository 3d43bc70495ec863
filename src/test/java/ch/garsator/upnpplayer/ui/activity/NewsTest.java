/*
 * Drives NewsActivity through Robolectric twice with the same Intent. On the first build its
 * WebView loads the news page and the OK button finishes the activity. A second build loads
 * nothing, which is how the test checks that the page appears only once.
 */
package ch.garsator.upnpplayer.ui.activity;

import android.content.Intent;
import android.webkit.WebView;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** NewsActivity, started by an Intent, shows the news page once; its OK button closes it. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Test
	public void showsTheNewsOnceAndOkCloses() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class);
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
		WebView page = AppTestSupport.view(news, R.id.news_text);
		// The shadow WebView records the last URL handed to it, so this checks which page the
		// first start loaded.
		assertEquals("https://www.upnp-player.example/player/#en/faq", shadowOf(page).getLastLoadedUrl());
		AppTestSupport.click(news, R.id.btn_ok);
		assertTrue(news.isFinishing());

		NewsActivity again = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
		// A second activity built from the same Intent has loaded no URL at all, proving the page
		// is not shown again.
		assertNull(shadowOf((WebView) AppTestSupport.view(again, R.id.news_text)).getLastLoadedUrl());
	}
}
