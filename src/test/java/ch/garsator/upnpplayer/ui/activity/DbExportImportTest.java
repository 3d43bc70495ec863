package ch.garsator.upnpplayer.ui.activity;

import android.app.Dialog;
import android.view.Menu;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.db.dao.PlaylistDao;
import ch.garsator.upnpplayer.dto.DtoPlayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Options menu: export the database to the SD card, lose a playlist, import the copy and find it again. */
@RunWith(RobolectricTestRunner.class)
public class DbExportImportTest {

	@Test
	public void importBringsBackWhatWasExported() throws Exception {
		MainActivity activity = AppTestSupport.start(false);
		PlaylistDao playlists = GarsatorUPnPPlayerApplication.getInstance().getDbUtility().getPlaylistDao();
		DtoPlayList playlist = new DtoPlayList(-1, "Evening", 0);
		playlists.save(playlist);

		confirmMenuItem(activity, Menu.FIRST + 3);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Export successful"));
		playlists.delete(playlist);
		assertEquals(0, playlists.countAll());

		confirmMenuItem(activity, Menu.FIRST + 4);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Import successful"));
		assertEquals(playlist, playlists.selectByName("Evening"));
	}

	private static void confirmMenuItem(MainActivity activity, int itemId) {
		assertTrue(shadowOf(activity).clickMenuItem(itemId));
		ShadowLooper.idleMainLooper();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.findViewById(R.id.confirm_ok).performClick());
		ShadowLooper.idleMainLooper();
	}
}
