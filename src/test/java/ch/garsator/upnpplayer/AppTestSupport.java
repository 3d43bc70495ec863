package ch.garsator.upnpplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.InetAddress;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests do as the system or the user would: Wi-Fi joined to the media server of stubs/, the app started,
 * the main looper run while the app's own threads work.
 */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/** Wi-Fi reports UPNP_WIFI_ADDRESS, set by `stubs/mediaserver.sh run`, and the connectivity broadcast is sent. */
	public static void connectWifi() throws Exception {
		String address = System.getenv("UPNP_WIFI_ADDRESS");
		assertTrue("UPNP_WIFI_ADDRESS is set by stubs/mediaserver.sh run", address != null && !address.isEmpty());
		Context context = GarsatorUPnPPlayerApplication.getInstance();
		android.net.wifi.WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setInetAddress(InetAddress.getByName(address));
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
	}

	/** Starts the launcher activity; a later start (not the first) shows Home. */
	public static GarsatorUPnPPlayer start(boolean firstStart) {
		if (!firstStart) {
			GarsatorUPnPPlayerApplication.getInstance().getSharedPreferences("IntroPreferences", 0).edit()
					.putBoolean("FirstStart", false).commit();
		}
		return Robolectric.buildActivity(GarsatorUPnPPlayer.class).setup().get();
	}

	/** Runs the main looper until the condition holds, failing after the given seconds. */
	public static void idleUntil(String what, int seconds, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	/** Runs the main looper for the given milliseconds, letting the app's threads work. */
	public static void idleFor(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		ShadowLooper.idleMainLooper();
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T view(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue("view " + Integer.toHexString(id) + " is shown", view != null);
		return (T) view;
	}

	/** Clicks the view as a user would and runs the main looper. */
	public static void click(Activity activity, int id) {
		assertTrue("click on " + Integer.toHexString(id), view(activity, id).performClick());
		ShadowLooper.idleMainLooper();
	}

	/** Opens Sources from Home, waits for the named source's row, clicks it and waits for its details. */
	public static void openSource(Activity activity, String name) throws Exception {
		click(activity, R.id.home_server);
		ListView list = view(activity, R.id.server_list);
		idleUntil("the row of " + name, 20, () -> rowOf(list, R.id.server_list_item_title, name) >= 0);
		clickRow(list, R.id.server_list_item_title, name);
		idleUntil("the details of " + name, 5, () -> view(activity, R.id.server_details).getVisibility() == View.VISIBLE
				&& name.equals(((TextView) view(activity, R.id.server_detail_title)).getText().toString()));
	}

	/** The position of the list's first row whose view textId shows the text, -1 if none. */
	public static int rowOf(ListView list, int textId, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView shown = list.getAdapter().getView(i, null, list).findViewById(textId);
			if (text.equals(shown.getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	/** Clicks the list's row whose view textId shows the text, as a user would, and runs the main looper. */
	public static void clickRow(ListView list, int textId, String text) {
		int position = rowOf(list, textId, text);
		assertTrue("row " + text, position >= 0);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		ShadowLooper.idleMainLooper();
	}

	/** Writes the media server's tagged MP3 files (Music/All/01..04.mp3, Podcasts/talk.mp3) below the folder. */
	public static void mp3Files(File folder) throws Exception {
		Process make = new ProcessBuilder("bash", "stubs/mediaserver.sh", "mp3", folder.getPath()).redirectErrorStream(true).start();
		make.getInputStream().readAllBytes();
		assertTrue("MP3 files written", make.waitFor() == 0);
	}

	/** Clicks the dialog's view as a user would and runs the main looper. */
	public static void click(Dialog dialog, int id) {
		assertTrue("click on " + Integer.toHexString(id), dialog.findViewById(id).performClick());
		ShadowLooper.idleMainLooper();
	}
}
