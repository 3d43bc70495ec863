/*
 * Checks that the download button copies the queued songs to external storage under MP3/Downloads,
 * laid out as artist/album/track_title.mp3, and that the database then holds each copy under the
 * local-storage server with a file URL. A pre-made Other/old.mp3 marks the difference between
 * modes: the default download leaves it alone, while the Overwrite preference makes the next
 * download delete it. The second round clears the queue first, so only the newly queued artist's
 * songs are downloaded.
 */
package ch.garsator.upnpplayer.ui.component.playlist;

import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import ch.garsator.upnpplayer.GarsatorUPnPPlayer;
import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.db.DbUtility;
import ch.garsator.upnpplayer.dto.DtoSong;
import ch.garsator.upnpplayer.dto.ServerType;

import java.io.File;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import static ch.garsator.upnpplayer.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** "download" copies the queued songs to the sdcard, the rows then point there; Overwrite removes other files. */
@RunWith(RobolectricTestRunner.class)
public class DownloadToSdcardTest {

	@Test
	public void downloadsQueuedSongsInAddAndOverwriteMode() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "MP3/Downloads");
		File other = new File(folder, "Other/old.mp3");
		// Because of the &&, createNewFile only runs if mkdirs created the folder, so this needs
		// storage where the folder does not yet exist.
		assertTrue(other.getParentFile().mkdirs() && other.createNewFile());
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		GarsatorUPnPPlayer activity = startWithSyncedServer();
		click(activity, R.id.home_playlist);
		click(activity, R.id.playlist_mode_playqueue);
		ListView list = view(activity, R.id.playlist_sourcelist);
		idleUntil("the filters", 10, () -> rows(list).contains("UPnP Player Test Server-All"));
		goDown(list, "UPnP Player Test Server-All", "The Testers");

		// The long click queues both songs of the Highway album for the download.
		longClickRow(list, "The Testers");
		download(activity);
		// File names join the two-digit track number and the title, for example 01_Loud Road.mp3
		// for track 1.
		File loud = new File(folder, "The Testers/Highway/01_Loud Road.mp3");
		assertTrue(loud.length() > 0 && new File(folder, "The Testers/Highway/02_Last Exit.mp3").length() > 0);
		assertTrue("Add keeps other files", other.exists());
		// The download progress bar ends at 100 once every queued song is copied.
		assertEquals(100, ((ProgressBar) view(activity, R.id.playlist_download_progress)).getProgress());
		DbUtility db = GarsatorUPnPPlayerApplication.getInstance().getDbUtility();
		long sdcard = db.getServerDao().selectByServerType(ServerType.LOCAL_STORAGE).getId();
		DtoSong local = db.getSongDao().selectByUrl(new URL("file://" + loud.getPath()));
		assertEquals("Loud Road", local.getTitle());
		assertEquals(sdcard, local.getServerId());

		// commit() writes the preference synchronously, so the next download already reads the
		// Overwrite mode.
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putString("PREF_SONG_DOWNLD_MODE_LIST", "Overwrite").commit();
		click(activity, R.id.playlist_button_clear);
		click(ShadowDialog.getLatestDialog(), R.id.confirm_ok);
		// The test waits for the Anna Example row to be listed before long clicking it.
		idleUntil("the artists", 10, () -> rows(list).contains("Anna Example"));
		longClickRow(list, "Anna Example");
		download(activity);
		assertTrue(new File(folder, "Anna Example/Morning/01_First Light.mp3").length() > 0);
		assertFalse("Overwrite removes other files", other.exists());
	}

	/**
	 * Starts a download and waits up to 30 for the finish toast, then checks the download button
	 * is visible again.
	 */
	private static void download(GarsatorUPnPPlayer activity) throws Exception {
		// Clearing earlier toasts keeps the wait from matching the finish toast of a previous
		// download.
		ShadowToast.reset();
		click(activity, R.id.playlist_button_download);
		idleUntil("the download", 30, () -> "Song download finished.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, view(activity, R.id.playlist_button_download).getVisibility());
	}
}
