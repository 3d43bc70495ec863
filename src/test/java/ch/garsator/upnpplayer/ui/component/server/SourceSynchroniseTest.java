/*
 * Runs a server source's update twice in Robolectric and checks the songs it leaves in the
 * database. The first update must store four songs, report that count in the server's message and
 * show progress on the list row. The second update runs after an extra song was saved for the same
 * server, and must leave exactly the first four songs. The test calls update, which clicks sync
 * and steps the main looper one task at a time, sampling the list row into the static
 * progressShown flag. describe turns songs into sorted strings, so two database snapshots compare
 * regardless of row order.
 */
package ch.garsator.upnpplayer.ui.component.server;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayer;
import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.db.dao.ServerDao;
import ch.garsator.upnpplayer.db.dao.SongDao;
import ch.garsator.upnpplayer.dto.DtoSong;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "update" loads the songs below the path found into the database, and again without duplicates. */
@RunWith(RobolectricTestRunner.class)
public class SourceSynchroniseTest {
	/**
	 * Set by update when a sampled row matches the progress pattern; it is static and never reset,
	 * so once true it stays true.
	 */
	private static boolean progressShown;

	@Test
	public void updateStoresTheServersSongs() throws Exception {
		final GarsatorUPnPPlayer activity = AppTestSupport.start(false);
		// Index 1 is the server's row, below the local-storage row at index 0.
		AppTestSupport.openDetails(activity, AppTestSupport.sourcesWithServer(activity), 1);
		// The first media server's UPnP id is the key used to read this server's database row
		// after each update.
		String upnpId = GarsatorUPnPPlayerApplication.getInstance().getUpnpService().getMediaServerList().get(0).getServerId();
		ServerDao servers = GarsatorUPnPPlayerApplication.getInstance().getDbUtility().getServerDao();

		update(activity);
		assertTrue("the source's row showed the update's progress", progressShown);
		assertEquals("Syncronization completed with 4 songs", servers.selectByUpnpId(upnpId).getMessage());
		SongDao songs = GarsatorUPnPPlayerApplication.getInstance().getDbUtility().getSongDao();
		List<String> stored = describe(songs.selectAll());
		assertEquals("[First Light/Anna Example/Morning/Jazz/1/2001, Last Exit/The Testers/Highway/Rock/2/2010,"
				+ " Loud Road/The Testers/Highway/Rock/1/2010, Second Wind/Anna Example/Morning/Jazz/2/2001]",
				stored.toString().replaceAll(" #\\d+ http://[^,\\]]+\\.mp3", ""));
		String progress = ((TextView) AppTestSupport.view(activity, R.id.server_detail_syncstate2)).getText().toString();
		// The second status line must end at full progress, four of four songs.
		assertTrue(progress, progress.startsWith("Downloading metadata ...\n  100% - 4/4 - "));

		// a song the server no longer has
		songs.save(new DtoSong(-1, "Gone", "Nobody", "None", "1999", 1, "Jazz", new URL("http://gone.example/x"),
				new URL("http://gone.example/gone.mp3"), 0, 0, servers.selectByUpnpId(upnpId).getId(), 0, 1));
		update(activity);
		// This comparison keeps ids and URLs, so the second update must drop "Gone" and keep the
		// four songs under their original ids.
		assertEquals(stored, describe(songs.selectAll()));
	}

	/** Waits for the path found, clicks "update" and waits until the source shows it updated. */
	private static void update(final GarsatorUPnPPlayer activity) throws Exception {
		final TextView path = AppTestSupport.view(activity, R.id.server_detail_path);
		// The update is only clicked once the path was found automatically.
		AppTestSupport.idleUntil("the path found", 20, () -> path.getText().toString().endsWith("(Auto found)"));
		final TextView state = AppTestSupport.view(activity, R.id.server_detail_syncstate);
		// clicked and then run one task at a time, so the source's row is seen between the update's steps
		assertTrue(AppTestSupport.view(activity, R.id.server_detail_sync).performClick());
		ListView list = AppTestSupport.view(activity, R.id.server_list);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Thirty-second wall-clock limit for the whole update.
		long end = System.currentTimeMillis() + 30000;
		// The loop ends only when the status reads "Updated …" and the common detail area is
		// visible again; either alone is not enough.
		while (!state.getText().toString().startsWith("Updated ")
				|| AppTestSupport.view(activity, R.id.server_detail_common).getVisibility() != View.VISIBLE) {
			assertTrue("the update's end", System.currentTimeMillis() < end);
			// With no task queued, the test sleeps briefly so background work can post more tasks.
			if (looper.isIdle()) {
				Thread.sleep(20);
			} else {
				looper.runOneTask();
				// (?s) lets "." cross line breaks in the row text; a matching sample is
				// "Synchronizing 50% - 2/4 - …", with one digit out of 4.
				progressShown |= AppTestSupport.row(list, 1).matches("(?s).*Synchronizing +\\d+% - \\d/4 - .*");
			}
		}
	}

	private static List<String> describe(List<DtoSong> songs) {
		List<String> described = new ArrayList<String>();
		for (DtoSong song : songs) {
			// substring(0, 4) keeps the year of the date, e.g. "2001"; it throws if the date is
			// shorter than four characters.
			described.add(song.getTitle() + "/" + song.getArtist() + "/" + song.getAlbum() + "/" + song.getGenre() + "/"
					+ song.getTrackNr() + "/" + song.getDate().substring(0, 4) + " #" + song.getId() + " " + song.getSongURL());
		}
		// Sorting removes any dependence on the order selectAll returns.
		Collections.sort(described);
		return described;
	}
}
