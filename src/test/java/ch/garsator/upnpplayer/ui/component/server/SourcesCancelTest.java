/*
 * Checks that cancelling a running local-storage update stops it. It fills the Music folder with
 * over three hundred copies of one MP3 so the update lasts long enough to be cancelled, then
 * starts the update, cancels it and waits for the updating indicator to go. The detail text, the
 * SYNC_CANCEL state stored for the source and a song count below 300 show that it stopped early.
 */
package ch.garsator.upnpplayer.ui.component.server;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayer;
import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.db.DbUtility;
import ch.garsator.upnpplayer.dto.DtoServer;
import ch.garsator.upnpplayer.dto.ServerType;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Cancel during an update stops it, and the source shows it was not completed. */
@RunWith(RobolectricTestRunner.class)
public class SourcesCancelTest {

	@Test
	public void cancelStopsTheUpdate() throws Exception {
		// many files in Music, one of the local storage's default folders, so the update takes a while
		File music = new File(Environment.getExternalStorageDirectory(), "Music");
		AppTestSupport.mp3Files(Environment.getExternalStorageDirectory());
		for (int i = 0; i < 300; i++) {
			// The copies are named 0.mp3 to 299.mp3, beside the folders made by mp3Files.
			Files.copy(new File(music, "All/01.mp3").toPath(), new File(music, i + ".mp3").toPath());
		}
		GarsatorUPnPPlayer activity = AppTestSupport.start(false);
		AppTestSupport.openSource(activity, "sdcard");

		AppTestSupport.click(activity, R.id.server_detail_sync);
		View updating = AppTestSupport.view(activity, R.id.server_detail_updating);
		// This check, made before cancel, confirms the cancel reaches an update that is still
		// running.
		assertEquals(View.VISIBLE, updating.getVisibility());
		AppTestSupport.click(activity, R.id.server_detail_cancel);
		AppTestSupport.idleUntil("the update ended", 20, () -> updating.getVisibility() == View.GONE);
		// The extra idle lets late background work show up in the assertions below.
		AppTestSupport.idleFor(1000);

		assertEquals(View.GONE, updating.getVisibility());
		assertEquals("Not synchronized", ((TextView) AppTestSupport.view(activity, R.id.server_detail_syncstate)).getText());
		DbUtility db = GarsatorUPnPPlayerApplication.getInstance().getDbUtility();
		DtoServer sdcard = db.getServerDao().selectByServerType(ServerType.LOCAL_STORAGE);
		assertEquals(DtoServer.SyncState.SYNC_CANCEL, sdcard.getSyncState());
		// Fewer than 300 stored songs means the scan stopped before reaching all the copies.
		assertTrue(db.getSongDao().countAllSongs(sdcard) < 300);
	}
}
