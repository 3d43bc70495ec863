/*
 * Shows the news page in a WebView at most once per news update. onCreate compares a fixed
 * last-modified stamp with the stamp saved in the NewsPreferences shared preferences. When the
 * fixed stamp is later, it saves that stamp and loads the page through LoadingWebView; otherwise
 * only the layout is shown. The shared SimpleDateFormat both parses and writes the stamps, so
 * stored values must keep its pattern.
 */
package ch.garsator.upnpplayer.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NewsActivity extends WebViewActivity {
	
	public static final String PREFS_NAME = "NewsPreferences";
	public static final String PREFS_LASTMODIFIED_DATE = "LastModifiedDate";
	public static final String DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss zzz";
	/**
	 * Locale.ENGLISH keeps day and month names parsing the same on any device locale.
	 */
	public static final SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);

	private static final String NEWS_URL = "https://www.upnp-player.example/player/#en/faq";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_dialog);
		
		try {
			// Builds a URI only to check the syntax of NEWS_URL; a malformed URL throws
			// URISyntaxException and the news is skipped entirely.
			new URI(NEWS_URL);

			Date lastNewsFetch = getLastFetchDate();
			String lastModified = "Mon, 01 Jan 1991 00:00:00 CEST";
			
			if (lastModified != null) {
				Date lastModifiedDate = format.parse(lastModified);
			
				// The default fetch stamp is earlier than the fixed stamp, so the first run shows
				// the news and stores the fixed stamp. After that the two are equal, after()
				// returns false, and the page is not loaded again.
				if (lastModifiedDate.after(lastNewsFetch)) {

					// The stamp is saved before showing, so the news is not shown again even if
					// loading fails.
					setLastFetchDate(lastModifiedDate);
					
					showNews();
				}
			}
			
			
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

	}
	
	private void showNews() {
		// Sets the webView field inherited from WebViewActivity, which happens only when news is
		// shown.
		this.webView = (WebView) this.findViewById(R.id.news_text);
		
		WebSettings webSettings = this.webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		// A null user agent string makes the WebView fall back to its default.
		webSettings.setUserAgentString(null);

		// Clearing the cache, disk files included, forces the page to be fetched fresh.
		this.webView.clearCache(true);

		// The client's constructor opens the progress dialog, so the dialog appears before loadUrl
		// starts.
		LoadingWebView newsWebView = new LoadingWebView(this, this.webView, NEWS_URL);
		this.webView.setWebViewClient(newsWebView);
		
		// load the news page
		this.webView.loadUrl(NEWS_URL);
		
	}

	private Date getLastFetchDate() throws ParseException {
		
		GarsatorUPnPPlayerApplication application = GarsatorUPnPPlayerApplication.getInstance();
		SharedPreferences preferences = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE); 
		// A missing entry falls back to a fixed stamp that is earlier than the one in onCreate, so
		// a first run always shows the news.
		String lastFetchDateString = preferences.getString(PREFS_LASTMODIFIED_DATE, "Mon, 01 Jan 1990 01:01:01 CEST");
		
		return format.parse(lastFetchDateString);
	}
	
	private void setLastFetchDate(Date date) {
		String dateString = format.format(date);
				
		GarsatorUPnPPlayerApplication application = GarsatorUPnPPlayerApplication.getInstance();
		SharedPreferences newsPreferences = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = newsPreferences.edit();
		editor.putString(PREFS_LASTMODIFIED_DATE, dateString);
		editor.commit();
		
	}
	
	/**
	 * Takes a View so a layout onClick attribute can call it; the work is done by
	 * WebViewActivity.endActivity.
	 */
	public void endActivity(View view) {
		super.endActivity();
	}
}
