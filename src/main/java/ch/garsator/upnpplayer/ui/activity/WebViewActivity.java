package ch.garsator.upnpplayer.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import ch.garsator.upnpplayer.R;

/**
 * Shows the page whose URL comes in the intent extra "URL_KEY". Without that extra nothing is
 * shown, so a subclass such as NewsActivity can set its own layout.
 */
public class WebViewActivity extends Activity {

	protected WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String url = getIntent().getStringExtra("URL_KEY");
		if (url != null) {
			setContentView(R.layout.webview);
			this.webView = (WebView) this.findViewById(R.id.webview);
			this.webView.getSettings().setJavaScriptEnabled(true);

			// LoadingWebView opens its progress dialog at construction, right before the load.
			this.webView.setWebViewClient(new LoadingWebView(this, this.webView, url));
			this.webView.loadUrl(url);
		}
	}

	public void endActivity() {
		finish();
	}
}
