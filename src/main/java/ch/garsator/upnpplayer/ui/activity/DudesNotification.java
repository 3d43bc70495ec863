/*
 * Posts and removes an ongoing status-bar notification on behalf of an activity. showNotification
 * builds a notification whose tap launches MainActivity with NOTIFICATION_KEY set to
 * NOTIFICATION_ID. hideNotification cancels by that same id, so both methods must keep using the
 * one constant or the cancel will miss the posted entry.
 */
package ch.garsator.upnpplayer.ui.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import ch.garsator.upnpplayer.Messages;
import ch.garsator.upnpplayer.R;

public class DudesNotification {
	
	private final Activity activity;
	public static final int NOTIFICATION_ID = 201105201;
	public static final String NOTIFICATION_KEY = "notificationNr";

	public DudesNotification(Activity activity) {
		this.activity = activity;
	}
	
	public void hideNotification() {
		NotificationManager mNotifyMgr = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifyMgr.cancel(NOTIFICATION_ID);
	}

	
	public void showNotification() {
		Context context = activity.getApplicationContext();
		NotificationManager mNotifyMgr = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

		int icon = R.drawable.player_play;
		long when = System.currentTimeMillis();	
		String info = Messages.getString(R.string.notification_info);
		CharSequence contentTitle = Messages.getString(R.string.notification_title);

		// Null ticker text, so nothing scrolls through the status bar when the notification is
		// posted.
		Notification notification = new Notification(icon, null, when);
		
		// The ongoing flag keeps the user from clearing the entry, so it stays until
		// hideNotification cancels it.
		notification.flags |= Notification.FLAG_ONGOING_EVENT; 
				
		Intent notificationIntent = new Intent(context, MainActivity.class);
		// Marks the launch intent as one coming from this notification, so the started activity
		// can tell it apart from a normal start.
		notificationIntent.putExtra(NOTIFICATION_KEY, DudesNotification.NOTIFICATION_ID);
		// NEW_TASK is needed because the intent fires from the notification rather than from
		// inside a running activity.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		notification.setLatestEventInfo(context, contentTitle, info, contentIntent);
		
		mNotifyMgr.notify(NOTIFICATION_ID, notification);			
	}
}
