/*
 * Checks that turning on the XML logging preference makes a synchronisation write the server's
 * answers to files. The test enables the preference before the app starts, opens the test server's
 * details, syncs and waits for four stored songs. It then reads every log file in the app's
 * storage folder whose name has the log prefix. Each file must hold DIDL-Lite, and together they
 * must hold the four song titles. row finds a server's position in the list by its name.
 */
package ch.garsator.upnpplayer.ui.component.server;

import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayer;
import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.util.LocalStorageUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** With XML logging on, each server answer of a synchronisation is written to a log file. */
@RunWith(RobolectricTestRunner.class)
public class XmlLoggingTest {

	@Test
	public void synchronisationWritesTheServerAnswers() throws Exception {
		// commit writes the preference at once, before the app is started.
		PreferenceManager.getDefaultSharedPreferences(GarsatorUPnPPlayerApplication.getInstance()).edit()
				.putBoolean("PREF_ACTIVATE_XML_LOGGING", true).commit();
		final GarsatorUPnPPlayer activity = AppTestSupport.start(false);
		AppTestSupport.connectWifi();
		AppTestSupport.click(activity, R.id.home_server);
		final ListView list = AppTestSupport.view(activity, R.id.server_list);
		AppTestSupport.idleUntil("the media server listed", 30, () -> row(list, "UPnP Player Test Server") >= 0);
		int row = row(list, "UPnP Player Test Server");
		// The row is clicked through the list's own item-click path, with its view built by the
		// adapter.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		final TextView path = AppTestSupport.view(activity, R.id.server_detail_path);
		AppTestSupport.idleUntil("the path found", 30, () -> path.getText().toString().contains("Auto found"));
		AppTestSupport.click(activity, R.id.server_detail_sync);
		// Four stored songs mark the end of the synchronisation, after which the logs can be read.
		AppTestSupport.idleUntil("the songs stored", 60,
				() -> GarsatorUPnPPlayerApplication.getInstance().getDbUtility().getSongDao().countAll() == 4);

		StringBuilder logged = new StringBuilder();
		// Only files whose names start with the log prefix are read.
		File[] logs = LocalStorageUtils.getGarsatorSDCardBaseDir().listFiles((dir, name) -> name.startsWith("upnpXmlLog _"));
		for (File log : logs) {
			String answer = new String(Files.readAllBytes(log.toPath()), "UTF-8");
			assertTrue(answer, answer.contains("DIDL-Lite"));
			logged.append(answer);
		}
		for (String title : new String[] { "First Light", "Second Wind", "Loud Road", "Last Exit" }) {
			// Titles are searched across all files together, since one answer need not hold every
			// song.
			assertTrue(title, logged.toString().contains("<dc:title>" + title + "</dc:title>"));
		}
	}

	private static int row(ListView list, String name) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each adapter item is taken as a ServerItem and matched by its server's name.
			if (name.equals(((ServerItem) adapter.getItem(i)).getServer().getServerName())) {
				return i;
			}
		}
		// -1 means no row matched yet, which the wait above uses to keep polling.
		return -1;
	}
}
