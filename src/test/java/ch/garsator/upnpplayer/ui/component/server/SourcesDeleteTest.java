/*
 * Checks that deleting the local-storage source after confirmation removes its record and its
 * songs and creates a new, empty one. The test first marks the existing source as synced and gives
 * it a song, then deletes it through the detail screen's confirm dialog. Afterwards the old id has
 * no record or songs, and a different id holds a never-synced source. Its list row, built through
 * the adapter, shows "Not synchronized".
 */
package ch.garsator.upnpplayer.ui.component.server;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayer;
import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.db.DbUtility;
import ch.garsator.upnpplayer.dto.DtoServer;
import ch.garsator.upnpplayer.dto.DtoSong;
import ch.garsator.upnpplayer.dto.ServerType;

import java.net.URL;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/** After confirming, the local-storage source and its songs are gone, and an empty one comes back. */
@RunWith(RobolectricTestRunner.class)
public class SourcesDeleteTest {

	@Test
	public void deleteTheLocalStorageSource() throws Exception {
		GarsatorUPnPPlayer activity = AppTestSupport.start(false);
		DbUtility db = GarsatorUPnPPlayerApplication.getInstance().getDbUtility();
		DtoServer old = db.getServerDao().selectByServerType(ServerType.LOCAL_STORAGE);
		// Marking the old source synced makes the later SYNC_NEVER prove that the source is a new
		// record, not the old one kept.
		old.setSyncState(DtoServer.SyncState.SYNC_OK);
		old.setLastSync(new Date());
		db.getServerDao().save(old);
		// The song is tied to the old source's id, so its count after deletion shows songs go with
		// their source.
		db.getSongDao().save(new DtoSong(-1, "Song", "Artist", "Album", "2001", 1, "Jazz", new URL("file:///"),
				new URL("file:///sdcard/Music/song.mp3"), 0, 0, old.getId(), 0, 1));
		AppTestSupport.openSource(activity, "sdcard");

		AppTestSupport.click(activity, R.id.server_detail_delete);
		AppTestSupport.click(ShadowDialog.getLatestDialog(), R.id.confirm_ok);
		// The overview list reappears once the deletion has finished and the details have closed.
		AppTestSupport.idleUntil("the list back", 5,
				() -> AppTestSupport.view(activity, R.id.server_overview).getVisibility() == View.VISIBLE);

		assertNull(db.getServerDao().selectById(old.getId()));
		assertEquals(0, db.getSongDao().countAllSongs(old));
		DtoServer sdcard = db.getServerDao().selectByServerType(ServerType.LOCAL_STORAGE);
		// A different id proves the source was made anew, not left in place.
		assertNotEquals(old.getId(), sdcard.getId());
		assertEquals(DtoServer.SyncState.SYNC_NEVER, sdcard.getSyncState());
		assertEquals(0, db.getSongDao().countAllSongs(sdcard));
		ListView list = AppTestSupport.view(activity, R.id.server_list);
		// The row view is built straight from the adapter, at the index of the row titled
		// "sdcard".
		View row = list.getAdapter().getView(AppTestSupport.rowOf(list, R.id.server_list_item_title, "sdcard"), null, list);
		assertEquals("Not synchronized", ((TextView) row.findViewById(R.id.server_list_item_info)).getText());
	}
}
