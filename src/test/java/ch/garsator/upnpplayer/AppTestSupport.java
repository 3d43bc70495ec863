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

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ch.garsator.upnpplayer.db.DbUtility;
import ch.garsator.upnpplayer.dto.DtoServer;
import ch.garsator.upnpplayer.dto.DtoSong;
import ch.garsator.upnpplayer.dto.MediaServer;
import ch.garsator.upnpplayer.dto.ServerType;
import ch.garsator.upnpplayer.ui.component.HomeContent;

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
			GarsatorUPnPPlayerApplication.getInstance().getSharedPreferences(HomeContent.PREFS_NAME, 0).edit()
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

	/**
	 * A later start with the media server's Music/All folder synchronised as the Sources screen does it (server stored as
	 * opening its detail does, path set, update started on its own thread as its sync button does); returns the activity
	 * once the server's songs are stored.
	 */
	public static GarsatorUPnPPlayer startWithSyncedServer() throws Exception {
		GarsatorUPnPPlayer activity = start(false);
		connectWifi();
		final GarsatorUPnPPlayerApplication app = GarsatorUPnPPlayerApplication.getInstance();
		idleUntil("the media server", 20, () -> !app.getUpnpService().getMediaServerList().isEmpty());
		MediaServer mediaServer = app.getUpnpService().getMediaServerList().get(0);
		final DtoServer server = new DtoServer(mediaServer.getDevice().getDetails().getFriendlyName(),
				mediaServer.getServerId(), ServerType.UPNP_SERVER);
		server.setPathToAllSongs("Music/All");
		final DbUtility db = app.getDbUtility();
		db.getServerDao().save(server);
		app.getDownloadContext().setAbortRequest(server.getUpnpId(), false);
		new Thread(() -> app.getDownloadContext().startSynchronisingSongList(server, server.getUpnpId())).start();
		idleUntil("the synchronised songs", 60, () -> db.getServerDao().selectById(server.getId()).getSyncState()
				== DtoServer.SyncState.SYNC_OK);
		return activity;
	}

	/** Lays out the list's rows and returns their title texts. */
	public static List<String> rows(ListView list) {
		shadowOf(list).populateItems();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(((TextView) list.getChildAt(i).findViewById(R.id.playlist_songlist_item_title)).getText().toString());
		}
		return texts;
	}

	/** The row view showing the title, after laying out the list. */
	public static View row(ListView list, String title) {
		int index = rows(list).indexOf(title);
		assertTrue(title + " is listed", index >= 0);
		return list.getChildAt(index);
	}

	/** Clicks the row showing the title as a user would. */
	public static void clickRow(ListView list, String title) {
		View row = row(list, title);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		ShadowLooper.idleMainLooper();
	}

	/** Long-clicks the row showing the title as a user would. */
	public static void longClickRow(ListView list, String title) {
		assertTrue("long click on " + title, row(list, title).performLongClick());
		ShadowLooper.idleMainLooper();
	}

	/** Clicks the view of the dialog and runs the main looper. */
	public static void press(Dialog dialog, int id) {
		assertTrue("click on " + Integer.toHexString(id), dialog.findViewById(id).performClick());
		ShadowLooper.idleMainLooper();
	}

	/** The titles of the songs, in their order. */
	public static List<String> titles(List<DtoSong> songs) {
		List<String> titles = new ArrayList<String>();
		for (DtoSong song : songs) {
			titles.add(song.getTitle());
		}
		return titles;
	}
}
