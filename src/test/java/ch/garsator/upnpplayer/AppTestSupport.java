package ch.garsator.upnpplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import ch.garsator.upnpplayer.context.player.Player;
import ch.garsator.upnpplayer.db.DbUtility;
import ch.garsator.upnpplayer.dto.DtoServer;
import ch.garsator.upnpplayer.dto.DtoSong;
import ch.garsator.upnpplayer.dto.ServerType;
import ch.garsator.upnpplayer.ui.component.HomeContent;

import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import ch.garsator.upnpplayer.dto.MediaServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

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
		return startController(firstStart).get();
	}

	/** As start, giving the controller by which the system pauses and resumes the activity. */
	public static ActivityController<GarsatorUPnPPlayer> startController(boolean firstStart) {
		if (!firstStart) {
			GarsatorUPnPPlayerApplication.getInstance().getSharedPreferences(HomeContent.PREFS_NAME, Context.MODE_PRIVATE).edit()
					.putBoolean("FirstStart", false).commit();
		}
		return Robolectric.buildActivity(GarsatorUPnPPlayer.class).setup();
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

	/** Writes the media server's tagged MP3 files (Music/All/01..04.mp3, Podcasts/talk.mp3) below the folder. */
	public static void mp3Files(File folder) throws Exception {
		Process process = new ProcessBuilder("bash", "stubs/mediaserver.sh", "mp3", folder.getPath())
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		assertTrue("MP3 files written", process.waitFor(60, java.util.concurrent.TimeUnit.SECONDS) && process.exitValue() == 0);
	}

	/** The newest dialog still showing that holds a view with the given id (with the given text, unless null). */
	public static Dialog dialog(int id, String text) {
		ShadowLooper.idleMainLooper();
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			View view = dialogs.get(i).isShowing() ? dialogs.get(i).findViewById(id) : null;
			if (view != null && (text == null || text.equals(((TextView) view).getText().toString()))) {
				return dialogs.get(i);
			}
		}
		throw new AssertionError("no dialog shows " + Integer.toHexString(id) + " " + text);
	}

	/**
	 * Stores the media server's four songs of Music/All as the UPnP synchroniser stores them (server saved, songs
	 * flagged) and registers their URLs with the MediaPlayer shadow, the audio device, each durationMs long.
	 */
	public static List<DtoSong> storeServerSongs(int durationMs) throws Exception {
		DbUtility db = GarsatorUPnPPlayerApplication.getInstance().getDbUtility();
		DtoServer server = new DtoServer("UPnP Player Test Server", "uuid:upnp-player-test", ServerType.UPNP_SERVER);
		server.setDisplayName("Test Server");
		server.setSyncState(DtoServer.SyncState.SYNC_OK);
		server.setLastSync(new Date());
		db.getServerDao().save(server);
		String[] tags = { "First Light|Anna Example|Morning|Jazz", "Second Wind|Anna Example|Morning|Jazz",
				"Loud Road|The Testers|Highway|Rock", "Last Exit|The Testers|Highway|Rock" };
		List<DtoSong> songs = new ArrayList<DtoSong>();
		for (int i = 0; i < tags.length; i++) {
			String[] tag = tags[i].split("\\|");
			URL url = new URL("http://" + System.getenv("UPNP_WIFI_ADDRESS") + ":8200/MediaItems/" + (i + 1) + ".mp3");
			songs.add(new DtoSong(-1, tag[0], tag[1], tag[2], "2001", i % 2 + 1, tag[3], new URL("file:///"), url, 0,
					16000, server.getId(), 0, 1));
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url.toString()),
					new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		}
		db.getSongDao().save(songs);
		GarsatorUPnPPlayerApplication.getInstance().getServerInfoCache().resetCache();
		return songs;
	}

	/** The audio device the app's Player plays on. */
	public static MediaPlayer mediaPlayer() {
		return ReflectionHelpers.getField(GarsatorUPnPPlayerApplication.getInstance().getPlayer(), "mediaPlayer");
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
		clickRow(list, position);
	}

	/** Clicks the dialog's view as a user would and runs the main looper. */
	public static void click(Dialog dialog, int id) {
		assertTrue("click on " + Integer.toHexString(id), dialog.findViewById(id).performClick());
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

	/** Clicks the row showing the title and waits until the list shows the next title. */
	public static void goDown(ListView list, String title, String next) throws Exception {
		clickRow(list, title);
		idleUntil(next, 10, () -> rows(list).contains(next));
	}

	/** Long-clicks the row showing the title as a user would. */
	public static void longClickRow(ListView list, String title) {
		assertTrue("long click on " + title, row(list, title).performLongClick());
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Stores songs (3 minutes each) on a server as the synchronisers store them, lets MediaPlayer's shadow accept
	 * their URLs and puts them in the play queue; the song's album-art URL is iconUrl.
	 */
	public static List<DtoSong> queueSongs(String iconUrl, String... titles) throws Exception {
		DbUtility db = GarsatorUPnPPlayerApplication.getInstance().getDbUtility();
		DtoServer server = new DtoServer("Queue Server", "uuid:queue-server", ServerType.UPNP_SERVER);
		db.getServerDao().save(server);
		List<DtoSong> songs = new ArrayList<DtoSong>();
		for (int i = 0; i < titles.length; i++) {
			URL url = new URL("http://127.0.0.1:9/MediaItems/" + server.getId() + "_" + (i + 1) + ".mp3");
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url.toString()), new ShadowMediaPlayer.MediaInfo(180000, 0));
			songs.add(new DtoSong(-1, titles[i], "Artist " + i, "Album " + i, "2020", i + 1, "Jazz", new URL(iconUrl), url,
					180000, 1000, server.getId(), i, 1));
		}
		db.getSongDao().save(songs);
		GarsatorUPnPPlayerApplication.getInstance().getPlayer().addToPlayQueue(songs);
		return songs;
	}

	/** On the Player, clicks the queue's row at the position and waits until the song plays. */
	public static Player playFromQueueList(Activity activity, int position) throws Exception {
		ListView list = view(activity, R.id.player_sourcelist);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		Player player = GarsatorUPnPPlayerApplication.getInstance().getPlayer();
		String title = player.getSongsInPlayQueue().get(position).getTitle();
		TextView shown = view(activity, R.id.player_songs_header_title);
		idleUntil(title + " playing", 10, () -> audio().isReallyPlaying() && shown.getText().toString().trim().equals(title));
		return player;
	}

	/** The shadow of the Player's MediaPlayer, the audio device. */
	public static ShadowMediaPlayer audio() {
		return shadowOf(mediaPlayer());
	}

	/** The titles of the songs, in their order. */
	public static List<String> titles(List<DtoSong> songs) {
		List<String> titles = new ArrayList<String>();
		for (DtoSong song : songs) {
			titles.add(song.getTitle());
		}
		return titles;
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
