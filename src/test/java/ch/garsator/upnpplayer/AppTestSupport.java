package ch.garsator.upnpplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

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

	/** The texts a row of the list shows, the empty ones left out, joined by " | ". */
	public static String row(ListView list, int position) {
		return texts(list.getAdapter().getView(position, null, list));
	}

	/** The position of the first row of the list showing the text, -1 if none. */
	public static int rowOf(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (row(list, i).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/** Clicks the list's row at the position as a user would and runs the main looper. */
	public static void clickRow(ListView list, int position) {
		assertTrue("row " + position, list.performItemClick(list.getAdapter().getView(position, null, list), position,
				list.getAdapter().getItemId(position)));
		ShadowLooper.idleMainLooper();
	}

	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder texts = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String text = texts(((ViewGroup) view).getChildAt(i));
			texts.append(texts.length() == 0 || text.isEmpty() ? "" : " | ").append(text);
		}
		return texts.toString();
	}

	/** Joins Wi-Fi, opens Sources from Home and waits for the media server's row below the local storage's. */
	public static ListView sourcesWithServer(Activity activity) throws Exception {
		connectWifi();
		click(activity, R.id.home_server);
		final ListView list = view(activity, R.id.server_list);
		idleUntil("the server's row", 20, () -> rowOf(list, "UPnP Player Test Server") == 1);
		return list;
	}

	/** Clicks the source's row in the Sources list and waits for its details. */
	public static void openDetails(Activity activity, ListView list, int position) throws Exception {
		clickRow(list, position);
		final View details = view(activity, R.id.server_details);
		idleUntil("the details", 5, () -> details.getVisibility() == View.VISIBLE);
	}
}
