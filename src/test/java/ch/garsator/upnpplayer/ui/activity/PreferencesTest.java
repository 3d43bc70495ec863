/*
 * Opens the preference activity from the Intent that Home's first menu item started, then changes
 * settings by clicking their rows and checks that the app reacts each time. The download folder
 * and mode, database location, XML logging, Wi-Fi warning and hint line are each checked through
 * the application, the file system or the Home and Player screens. Both helpers find rows by key
 * and run the main looper, so each change is stored before the next assertion.
 */
package ch.garsator.upnpplayer.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayer;
import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The preferences screen changes each of the six settings, and the app follows each change. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	@Test
	public void eachSettingIsChangedAndFollowed() throws Exception {
		GarsatorUPnPPlayer main = AppTestSupport.start(false);
		GarsatorUPnPPlayerApplication app = GarsatorUPnPPlayerApplication.getInstance();
		// Item id 1 is Preferences, the first entry of the options menu.
		assertTrue(shadowOf(main).clickMenuItem(1));
		Intent intent = shadowOf(main).getNextStartedActivity();
		GarsatorUpnpPlayerPreferenceActivity prefs = Robolectric.buildActivity(GarsatorUpnpPlayerPreferenceActivity.class, intent).setup().get();

		// Download folder and mode: a download then clears the new folder of songs not downloaded.
		click(prefs, "PREF_SONG_DOWNLOAD_FOLDER");
		((EditTextPreference) prefs.findPreference("PREF_SONG_DOWNLOAD_FOLDER")).getEditText().setText("Songs");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog's OK click store the new folder before the mode is chosen.
		ShadowLooper.idleMainLooper();
		chooseSecond(prefs, "PREF_SONG_DOWNLD_MODE_LIST");
		// A file in the new folder's Downloads subfolder that no download produced, which the
		// download pass below must remove.
		final File old = new File(Environment.getExternalStorageDirectory(), "Songs/Downloads/old.mp3");
		assertTrue(old.createNewFile());
		// An empty song list still runs a download pass, and the test waits for that pass to clear
		// unknown files.
		app.getDownloadContext().downloadSongs(Collections.emptyList(), null);
		// The deletion is awaited with the helper, with a limit of 10, rather than checked once.
		AppTestSupport.idleUntil("the old song deleted", 10, () -> !old.exists());

		// Database location: the database moves to external storage and keeps its data.
		File internal = main.getDatabasePath("player.db");
		assertTrue(internal.exists());
		chooseSecond(prefs, "PREF_DB_STORAGE_LOCATION");
		assertFalse(internal.exists());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "garsatorPlayer/player.db").exists());
		// Reading back the stored source name shows that the moved database kept its rows.
		assertEquals("sdcard", app.getDbUtility().getServerDao().selectAll().get(0).getServerName());

		click(prefs, "PREF_ACTIVATE_XML_LOGGING");
		// A checkbox row toggles on one click, and the application reports the new value at once.
		assertTrue(app.getActivateXMLLogging());

		// Wi-Fi warning hidden: Home with Wi-Fi off asks nothing.
		click(prefs, "PREF_HIDE_WIFI_WARNING");
		((WifiManager) main.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		// Counting the dialogs shown so far lets the test spot any new warning on the way back to
		// Home.
		int dialogs = ShadowDialog.getShownDialogs().size();
		AppTestSupport.click(main, R.id.home_about);
		AppTestSupport.click(main, R.id.about_back);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

		// Hints hidden: the Player no longer shows its empty-queue message.
		AppTestSupport.click(main, R.id.home_player);
		// Before the hint setting changes, the Player shows its info area for the empty queue.
		assertEquals(View.VISIBLE, AppTestSupport.view(main, R.id.info_area).getVisibility());
		click(prefs, "PREF_HIDE_HINTLINE");
		// Switching to the playlist tab and back rebuilds the Player, which reads the setting
		// again.
		AppTestSupport.click(main, R.id.action_bar_general_playlist);
		AppTestSupport.click(main, R.id.action_bar_general_player);
		assertEquals(View.GONE, AppTestSupport.view(main, R.id.info_area).getVisibility());
	}

	/** Clicks the row of the list preference and picks its second value. */
	private static void chooseSecond(GarsatorUpnpPlayerPreferenceActivity prefs, String key) {
		click(prefs, key);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		ShadowLooper.idleMainLooper();
	}

	/** Clicks the row of the preference with the given key. */
	private static void click(GarsatorUpnpPlayerPreferenceActivity prefs, String key) {
		ListView list = prefs.getListView();
		ListAdapter adapter = list.getAdapter();
		// Rows are matched by preference key rather than title.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
				// A real row view is built from the adapter so the click reaches the preference as
				// a user tap would.
				list.performItemClick(adapter.getView(i, null, list), i, i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		// An unknown key fails the test, with the key as the message.
		throw new AssertionError(key);
	}
}
