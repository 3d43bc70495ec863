/*
 * Builds the About screen: onCreate wires each button on the inflated layout either to
 * baseView.loadContent, which switches to another screen, or to an external activity (mail client,
 * store page, FAQ web view), and then shows the installed version name. The same baseView is also
 * passed as the Activity that the static listeners start their intents from. The action bar entry
 * is created on first request and then reused.
 */
package ch.garsator.upnpplayer.ui.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.ui.activity.NewsActivity;
import ch.garsator.upnpplayer.ui.activity.WebViewActivity;
import ch.garsator.upnpplayer.ui.component.actionbar.AboutActionBarEntry;
import ch.garsator.upnpplayer.ui.framework.AbstractContent;
import ch.garsator.upnpplayer.ui.framework.InfoMessageType;

import java.util.List;

public class AboutContent extends AbstractContent<AboutActionBarEntry> {
	
	private AboutActionBarEntry actionBarEntry;

	@Override
	public void onCreate() {

		// Each button must exist in R.layout.about; if findViewById finds nothing it returns null,
		// and the following setOnClickListener throws.
		Button back = (Button) baseView
				.findViewById(R.id.about_back);
		back.setOnClickListener(new GoToHomeAction());

		Button market = (Button) baseView
				.findViewById(R.id.about_view_rate_market);
		market.setOnClickListener(new MarketAction(baseView));
		
		Button faq = (Button) baseView.findViewById(R.id.about_view_faq);
		faq.setOnClickListener(new FaqAction());
		
		Button mail = (Button) baseView
				.findViewById(R.id.about_view_send_mail);
		mail.setOnClickListener(new MailAction(baseView));

		Button intro = (Button)baseView.findViewById(R.id.about_intro);
		intro.setOnClickListener(new IntroAction());
		
		Button featureGallery = (Button)baseView.findViewById(R.id.about_feature_gallery);
		featureGallery.setOnClickListener(new FeatureGalleryAction());
		


		// Kept when the package lookup throws NameNotFoundException, so the label then reads
		// "Version unknown" instead of the screen failing.
		String versionName = "unknown";
		try {
			// Flags 0 ask for no extra package details, because only versionName is read.
			PackageInfo pi = baseView.getPackageManager().getPackageInfo(
					baseView.getPackageName(), 0);
			versionName = pi.versionName;

		} catch (PackageManager.NameNotFoundException e) {
		}
		TextView textViewVersion = (TextView) findViewById(R.id.about_view_about_version);

		textViewVersion.setText("Version " + versionName);
	}

	@Override
	public void onDestroy() {

	}

	public int getLayoutId() {
		return R.layout.about;
	}

	/**
	 * Returns null whatever message types are active.
	 */
	public InfoMessageType getInterestedInfoMessageType(
			List<UPnPPlayerInfoMessageTypes> activeMessageTypes) {
		return null;
	}

	/**
	 * Static and given its Activity explicitly, so it can be attached from outside this content.
	 * The rfc822 MIME type limits the chooser to mail apps. If no installed app accepts the
	 * intent, startActivity throws ActivityNotFoundException to the caller.
	 */
	public static class MailAction implements View.OnClickListener {

		private Activity activity;

		public MailAction(Activity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("message/rfc822");
			i.putExtra(Intent.EXTRA_EMAIL, new String[] { "player@player.example" });
			i.putExtra(Intent.EXTRA_SUBJECT, "garsator Player Feedback");

			activity.startActivity(i);
		}
	}

	/**
	 * Each click inflates a fresh dialog and stores it in the dialog field, which the open
	 * button's listener reads to close it after launching the store.
	 */
	public static class MarketAction implements View.OnClickListener {

		Activity activity;
		Dialog dialog;

		public MarketAction(Activity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			View dialogView = LayoutInflater.from(activity).inflate(
					R.layout.about_market_dialog, null);

			Button openButton = (Button) dialogView
					.findViewById(R.id.about_market_open);
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

			openButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String packageName = activity.getPackageName();
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

					// A market: URI built from this app's own package name, so it always opens the
					// store page of the running app.
					i.setData(Uri.parse("market://details?id=" + packageName));
					activity.startActivity(i);
					// Safe to reach because dialog is assigned at creation below, before the
					// dialog is shown and can be clicked.
					dialog.cancel();
				}
			});

			dialogBuilder.setView(dialogView);
			dialog = dialogBuilder.create();
			dialog.show();

		}
	}
	
	private class NewsAction implements View.OnClickListener{
		public void onClick(View v) {
			baseView.startActivity(new Intent(baseView, NewsActivity.class));
		}
	}
	
	private class FeatureGalleryAction implements View.OnClickListener{
		public void onClick(View v) {
			baseView.loadContent(Content.FEATURE);
		}
	}
	private class FaqAction implements View.OnClickListener{
		public void onClick(View v) {
			Intent intent = new Intent(baseView, WebViewActivity.class);
			// The FAQ address travels under the extra key URL_KEY to WebViewActivity.
			intent.putExtra("URL_KEY", "http://www.player.example/player/#en/faq");
			baseView.startActivity(intent);
		}
	}
	private class IntroAction implements View.OnClickListener{
		public void onClick(View v) {
			baseView.loadContent(Content.INTRO);			
		}
	}
	private class GoToHomeAction implements View.OnClickListener{
		public void onClick(View v) {
			baseView.loadContent(Content.HOME);
		}
	}

	/**
	 * Created once and cached. Content holds a single AboutContent instance, so every visit to
	 * this screen gets the same entry object.
	 */
	@Override
	public AboutActionBarEntry getActionBarEntry() {
		if (actionBarEntry == null){
			actionBarEntry = new AboutActionBarEntry();
		}
		return actionBarEntry;
	}

}
