package ch.garsator.upnpplayer.ui.component.server;

import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayer;
import ch.garsator.upnpplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The window keeps the screen on while an update runs, and lets go when it ends or is cancelled. */
@RunWith(RobolectricTestRunner.class)
public class SourceUpdateKeepsScreenOnTest {
	private static GarsatorUPnPPlayer gone;

	@Test
	public void screenStaysOnDuringAnUpdate() throws Exception {
		// the screen turned once before: the activity it replaced must be left alone
		ActivityController<GarsatorUPnPPlayer> controller = AppTestSupport.startController(false);
		gone = controller.get();
		GarsatorUPnPPlayer activity = controller.recreate().get();
		assertNotSame(gone, activity);
		AppTestSupport.openDetails(activity, AppTestSupport.sourcesWithServer(activity), 1);
		final TextView path = AppTestSupport.view(activity, R.id.server_detail_path);
		AppTestSupport.idleUntil("the path found", 20, () -> path.getText().toString().endsWith("(Auto found)"));

		assertTrue(AppTestSupport.view(activity, R.id.server_detail_sync).performClick());
		keptOnThenReleased(activity);

		AppTestSupport.idleUntil("the path found again", 20, () -> path.getText().toString().endsWith("(Auto found)"));
		assertTrue(AppTestSupport.view(activity, R.id.server_detail_sync).performClick());
		assertTrue(AppTestSupport.view(activity, R.id.server_detail_cancel).performClick());
		keptOnThenReleased(activity);

		// a cancelled update leaves nothing behind: the next one keeps the screen on again
		AppTestSupport.idleFor(1000);
		assertTrue(AppTestSupport.view(activity, R.id.server_detail_sync).performClick());
		keptOnThenReleased(activity);
	}

	/** Runs the main looper one task at a time until the window has kept the screen on and let go again. */
	private static void keptOnThenReleased(GarsatorUPnPPlayer activity) throws Exception {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 30000;
		boolean keptOn = false;
		while (!keptOn || keepsScreenOn(activity)) {
			assertTrue("kept on " + keptOn + ", then released", System.currentTimeMillis() < end);
			if (looper.isIdle()) {
				Thread.sleep(20);
			} else {
				looper.runOneTask();
				keptOn |= keepsScreenOn(activity);
				assertFalse("the replaced activity keeps the screen on", keepsScreenOn(gone));
			}
		}
	}

	private static boolean keepsScreenOn(GarsatorUPnPPlayer activity) {
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}
}
