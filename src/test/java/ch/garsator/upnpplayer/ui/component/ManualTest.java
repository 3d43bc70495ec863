/*
 * Writes a small PDF named for this version into the app's base folder on external storage before
 * the app starts, then presses Home's manual button. Because the file already exists, the app is
 * expected to start a viewer Intent for it. The test waits for that Intent and checks its action,
 * PDF type and file URI, and that no toast appeared.
 */
package ch.garsator.upnpplayer.ui.component;

import android.content.Intent;
import android.net.Uri;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayer;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.util.LocalStorageUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** With this version's manual PDF already on external storage, the manual button opens it in a PDF viewer. */
@RunWith(RobolectricTestRunner.class)
public class ManualTest {

	@Test
	public void manualButtonOpensTheStoredPdfInAViewer() throws Exception {
		File manual = new File(LocalStorageUtils.getGarsatorSDCardBaseDir(), "Manual_1_0.pdf");
		manual.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(manual)) {
			// Only the file's existence and URI are checked, so a few header bytes suffice.
			out.write("%PDF-1.4\n%%EOF\n".getBytes("US-ASCII"));
		}
		final GarsatorUPnPPlayer a = AppTestSupport.start(false);
		AppTestSupport.click(a, R.id.home_manual);
		// The Intent may be started only after background work, so the test polls for it.
		AppTestSupport.idleUntil("the viewer intent", 20, () -> shadowOf(a).peekNextStartedActivity() != null);
		Intent viewer = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		assertEquals(Uri.fromFile(manual), viewer.getData());
		// No toast means no message replaced the opening of the file.
		assertNull(ShadowToast.getLatestToast());
	}
}
