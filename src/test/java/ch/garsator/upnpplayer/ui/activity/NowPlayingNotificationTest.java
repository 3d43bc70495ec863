/*
 * Starts the main activity through a controller so its lifecycle can be driven by hand, queues one
 * song and plays it from the Player screen. It then pauses and resumes the activity to check that
 * the ongoing notification appears on leaving and goes away on return. A MainActivity is built
 * from the notification's content Intent and must open straight on the Player, with the queued
 * song's title in the header.
 */
package ch.garsator.upnpplayer.ui.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayer;
import ch.garsator.upnpplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Leaving the app while a song plays shows the ongoing notification, which opens the Player. */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingNotificationTest {

	@Test
	public void leavingWhilePlayingShowsTheNotificationThatOpensThePlayer() throws Exception {
		// Keeping the controller, not just the activity, is what lets the test call pause and
		// resume later.
		ActivityController<GarsatorUPnPPlayer> app = AppTestSupport.startController(false);
		GarsatorUPnPPlayer activity = app.get();
		AppTestSupport.queueSongs("file:///", "Background Song");
		AppTestSupport.click(activity, R.id.home_player);
		AppTestSupport.playFromQueueList(activity, 0);
		ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));

		// Pausing stands for the user leaving the app while the song still plays.
		app.pause();
		Notification shown = notifications.getNotification(DudesNotification.NOTIFICATION_ID);
		assertNotNull("notification shown on leaving", shown);
		// FLAG_ONGOING_EVENT is the bit that keeps the user from swiping the notification away.
		assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		app.resume();
		assertNull("hidden on coming back", notifications.getNotification(DudesNotification.NOTIFICATION_ID));

		// Leaving again posts the notification anew, so its PendingIntent can be read back.
		app.pause();
		// The shadow of the PendingIntent returns the Intent it was made from, which is then
		// started as a real activity.
		Intent open = shadowOf(notifications.getNotification(DudesNotification.NOTIFICATION_ID).contentIntent).getSavedIntent();
		MainActivity opened = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		// The Home button's view being absent shows that the Player replaced Home.
		assertNull("Home left for the Player", opened.findViewById(R.id.home_player));
		TextView title = AppTestSupport.view(opened, R.id.player_songs_header_title);
		assertEquals("Background Song", title.getText().toString().trim());
	}
}
