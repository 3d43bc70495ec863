/*
 * Starts the app, reports Wi-Fi as connected before it has an address, sends the connectivity
 * broadcast and checks that the main looper comes back quickly, then connects Wi-Fi and waits
 * until the UPnP service lists a media server. It then browses root, Music and All with browse,
 * which runs a ContentBrowseActionCallback on the test thread and parses the DIDL into a
 * BrowsedDataParser, and checks the songs. Last, a browse of an unknown id runs on its own thread
 * and the test waits for its error toast.
 */
package ch.garsator.upnpplayer.service;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.dto.DtoDirectoryInfo;
import ch.garsator.upnpplayer.dto.DtoSong;
import ch.garsator.upnpplayer.dto.MediaServer;
import ch.garsator.upnpplayer.util.ContentBrowseActionCallback;
import ch.garsator.upnpplayer.util.upnp.BrowsedDataParser;
import ch.garsator.upnpplayer.util.upnp.MediaServerUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.teleal.cling.model.meta.RemoteService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Discovery and browsing of the media server of stubs/ through the app's own classes. */
@RunWith(RobolectricTestRunner.class)
public class UpnpDiscoveryTest {

	@Test
	public void findsTheServerAndBrowsesItsFoldersAndSongs() throws Exception {
		AppTestSupport.start(false);
		// Wi-Fi connected before it has an address: the broadcast waits for it off the main thread.
		GarsatorUPnPPlayerApplication app = GarsatorUPnPPlayerApplication.getInstance();
		// Only the network info is set, with no Wi-Fi address, so the receiver sees a connected
		// network that has no address yet.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		long sent = System.currentTimeMillis();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		// Wall time across the broadcast and the idle; a main thread held waiting for the address
		// would go over the 10000 ms bound.
		assertTrue("main thread free", System.currentTimeMillis() - sent < 10000);
		AppTestSupport.connectWifi();
		final AndroidUpnpService upnp = GarsatorUPnPPlayerApplication.getInstance().getUpnpService();
		// Discovery is asynchronous, so the test waits, with limit 20, until at least one server
		// is listed.
		AppTestSupport.idleUntil("the media server", 20, () -> !upnp.getMediaServerList().isEmpty());
		MediaServer server = upnp.getMediaServerList().get(0);
		// toString is expected to give the server's name.
		assertEquals("UPnP Player Test Server", server.toString());

		RemoteService directory = MediaServerUtil.getContentDirectoryService(server);
		// "0" is the object id of the root container in the UPnP ContentDirectory service.
		BrowsedDataParser root = browse(upnp, directory, new DtoDirectoryInfo("root", "0", true, null));
		DtoDirectoryInfo music = find(root.getDirectoryList(), "Music");
		DtoDirectoryInfo all = find(browse(upnp, directory, music).getDirectoryList(), "All");
		// Each folder is looked up by title in the previous result; a missing one fails in find
		// with the list it searched.
		List<DtoSong> songs = browse(upnp, directory, all).getSongList();

		// The stub server is expected to hold four songs under Music/All.
		assertEquals(4, songs.size());
		DtoSong song = songs.get(0);
		assertTrue(song.getTitle().length() > 0);
		assertTrue(song.getArtist().length() > 0);
		assertTrue(song.getAlbum().length() > 0);
		assertTrue(song.getGenre().length() > 0);
		assertTrue(song.getTrackNr() > 0);
		assertTrue(song.getSongURL().toString().startsWith("http://"));

		// a browse that fails on its own thread shows the error as a toast
		ShadowToast.reset();
		// An object id the server does not know, so the browse is expected to fail; receivedRaw
		// does nothing because no result is used.
		new ContentBrowseActionCallback(directory, new DtoDirectoryInfo("none", "no-such-id", true, null), true, 0L, 50L) {
			@Override
			public void receivedRaw(String didl) {
			}
		}.executeCallback(upnp.getControlPoint());
		// String.valueOf turns a missing toast into "null", which does not start with "Error: ",
		// so the wait goes on until the real toast shows.
		AppTestSupport.idleUntil("the error toast", 10, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error: "));
	}

	/**
	 * The control point is set and run() is called directly, so the browse finishes on the calling
	 * thread and the parser is filled before it is returned.
	 */
	private static BrowsedDataParser browse(AndroidUpnpService upnp, RemoteService service, DtoDirectoryInfo folder) {
		final BrowsedDataParser parser = new BrowsedDataParser();
		ContentBrowseActionCallback callback = new ContentBrowseActionCallback(service, folder, true, 0L, 50L) {
			@Override
			public void receivedRaw(String didl) {
				// Each DIDL response is parsed into the same parser, with the callback's base
				// directory passed along.
				parser.parse(didl, getBaseDirectory());
			}
		};
		callback.setControlPoint(upnp.getControlPoint());
		callback.run();
		return parser;
	}

	/**
	 * Linear search for an exact title; the first match wins.
	 */
	private static DtoDirectoryInfo find(List<DtoDirectoryInfo> folders, String title) {
		for (DtoDirectoryInfo folder : folders) {
			if (title.equals(folder.getTitle())) {
				return folder;
			}
		}
		// Failing with the searched list shows which titles the server did return.
		throw new AssertionError(title + " not in " + folders);
	}
}
