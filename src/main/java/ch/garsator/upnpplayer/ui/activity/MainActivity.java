/*
 * Main screen that applies the stored user preferences to the application singleton and links the
 * download context's keep-screen-on events to a ScreenStateManager. It also builds the options
 * menu. Preferences are read and pushed to the application, including database setup, before
 * super.onCreate; later changes arrive through onSharedPreferenceChanged. Other components
 * register as ActivityEventListener to get context-menu events and to supply dialogs by id, and
 * the activity fans these calls out over its listener list in registration order.
 */
package ch.garsator.upnpplayer.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.Messages;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.context.download.DownloadContext;
import ch.garsator.upnpplayer.ui.component.Content;
import ch.garsator.upnpplayer.ui.component.server.ScreenStateManager;
import ch.garsator.upnpplayer.ui.framework.AbstractActivity;
import ch.garsator.upnpplayer.ui.widgets.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AbstractActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	private final static String LOG_TAG = "MainActivity";
	/**
	 * Request code for the preferences screen started with startActivityForResult.
	 */
	private static final int SHOW_PREFERENCES = 1;
	private static final String PREF_SONG_DOWNLOAD_FOLDER = "PREF_SONG_DOWNLOAD_FOLDER";
	private static final String PREF_SONG_DOWNLD_MODE_LIST = "PREF_SONG_DOWNLD_MODE_LIST";
	private static final String PREF_DB_STORAGE_LOCATION = "PREF_DB_STORAGE_LOCATION";
	private static final String PREF_HIDE_WIFI_WARNING = "PREF_HIDE_WIFI_WARNING";
	private static final String PREF_ACTIVATE_XML_LOGGING = "PREF_ACTIVATE_XML_LOGGING";
	private static final String PREF_HIDE_HINTLINE = "PREF_HIDE_HINTLINE";

	/**
	 * Ids start at Menu.FIRST so none of them equals Menu.NONE (0).
	 */
	private static final int MENU_PREFERENCES = Menu.FIRST;
	private static final int MENU_SEARCH = Menu.FIRST + 1;
	private static final int MENU_CLEAR_PLAYQUEUE = Menu.FIRST + 2;
	private static final int MENU_EXPORT_DB_TO_SDCARD = Menu.FIRST + 3;
	private static final int MENU_IMPORT_DB_FROM_SDCARD = Menu.FIRST + 4;
	
	private DownloadContext downLoadContext;
	private ScreenStateManager screenStateMgr;
	private KeepScreenOnListener keepScreenOnListener;

	/**
	 * Listeners are called in the order they were added; a listener added twice is called twice,
	 * and remove drops only one of those entries.
	 */
	private List<ActivityEventListener> activityEventListeners = new ArrayList<ActivityEventListener>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The default shared preferences are the store the preference screen writes to, so the
		// listener registered here sees its edits.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		prefs.registerOnSharedPreferenceChangeListener(this);
		// These defaults must match the ones in onSharedPreferenceChanged, so a missing key gives
		// the same value on both paths.
		String downloadFolder = prefs.getString(PREF_SONG_DOWNLOAD_FOLDER, "MP3");
		String downloadMode = prefs.getString(PREF_SONG_DOWNLD_MODE_LIST, "Add");
		String dbStorageLocation = prefs.getString(PREF_DB_STORAGE_LOCATION, "Internal");
		boolean hideWifiWarning = prefs.getBoolean(PREF_HIDE_WIFI_WARNING, Boolean.FALSE);
		boolean activateXMLLogging = prefs.getBoolean(PREF_ACTIVATE_XML_LOGGING, Boolean.FALSE);
		boolean hideHintLine = prefs.getBoolean(PREF_HIDE_HINTLINE, Boolean.FALSE);
		GarsatorUPnPPlayerApplication.getInstance().setLocalStorageBaseDir(downloadFolder);
		GarsatorUPnPPlayerApplication.getInstance().setHideWifiWarning(hideWifiWarning);
		GarsatorUPnPPlayerApplication.getInstance().setActivateXMLLogging(activateXMLLogging);
		GarsatorUPnPPlayerApplication.getInstance().setHideHintLine(hideHintLine);
		// Settings and the database are in place before super.onCreate runs, so the base class
		// setup already sees them.
		GarsatorUPnPPlayerApplication.getInstance().initDatabase(dbStorageLocation);
		
		super.onCreate(savedInstanceState);
		
		this.downLoadContext = GarsatorUPnPPlayerApplication.getInstance().getDownloadContext();
		// Applies the mode read above; later changes come through onSharedPreferenceChanged.
		this.downLoadContext.setSongDownloadMode(downloadMode);
		
		screenStateMgr = new ScreenStateManager(this);

		// The download context outlives this activity, so onDestroy removes the listener again.
		this.keepScreenOnListener = new KeepScreenOnListener() {
			public void keepScreenOn(final boolean keepScreenOn) {
				// The download context may call from a worker thread, so the screen-state change
				// is posted to the UI thread.
				MainActivity.this.runOnUiThread(new Runnable(){
					public void run() {
						if(keepScreenOn)
							screenStateMgr.startDownload();
						else
							screenStateMgr.stopDownload();
					}
				});
			}
		};
		this.downLoadContext.addKeepScreenOnListener(keepScreenOnListener);
	}

	@Override
	public void onDestroy() {
		this.downLoadContext.removeKeepScreenOnListener(keepScreenOnListener);
		super.onDestroy();
	}

	public void addActivityEventListener(ActivityEventListener listener) {
		this.activityEventListeners.add(listener);
	}
	
	public void removeActivityEventListener(ActivityEventListener listener) {
		this.activityEventListeners.remove(listener);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The base result is discarded and every listener sees the item; true is always returned,
		// so the event counts as handled whether or not any listener acted.
		super.onContextItemSelected(item);
		for(ActivityEventListener listener: activityEventListeners){
			listener.onContextItemSelected(item);
		}
		return true;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		for(ActivityEventListener listener: activityEventListeners){
			listener.onCreateContextMenu(menu, v, menuInfo);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The base class gets the first chance; only ids it returns null for reach the listeners.
		Dialog retDialog = super.onCreateDialog(id);
		if( retDialog != null )
			return retDialog;

		// the first listener that provides a dialog for this id wins
		for(ActivityEventListener listener: activityEventListeners) {
			retDialog = listener.onCreateDialog(id);
			if( retDialog != null )
				return retDialog;
		}
		
		// Null when neither the base class nor any listener knows the id.
		return null;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Each item has its own group, numbered 0 to 4, and all share order 0, so they appear in
		// the order they are added.
		menu.add(0, MENU_PREFERENCES, 0, R.string.menu_preferences);
		menu.add(1, MENU_SEARCH, 0, R.string.menu_search);
		menu.add(2, MENU_CLEAR_PLAYQUEUE, 0, R.string.menu_clear_playqueue);
		menu.add(3, MENU_EXPORT_DB_TO_SDCARD, 0, R.string.menu_export_db_to_sdcard);
		menu.add(4, MENU_IMPORT_DB_FROM_SDCARD, 0, R.string.menu_import_db_from_sdcard);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case MENU_SEARCH:
			// Search needs the playlist context's mode manager; without it the item is reported as
			// unhandled and no content loads.
			if( GarsatorUPnPPlayerApplication.getInstance().getPlaylistContext().getModeMgr()==null ){
				return false;
			}
			loadContent(Content.SEARCH);
			break;
		case MENU_PREFERENCES:
			Intent i = new Intent(this, GarsatorUpnpPlayerPreferenceActivity.class);
			// Changes made on that screen reach this activity through onSharedPreferenceChanged.
			startActivityForResult(i, SHOW_PREFERENCES);
			break;
		case MENU_CLEAR_PLAYQUEUE:
			ConfirmDialog.openConfirmDialog(
					this, 
					Messages.getString(R.string.confirm_dilaog_clear_playqueue),
					new Runnable() {
						public void run(){
							// Runs only after the user confirms, and clears the queue by replacing
							// it with an empty list.
							GarsatorUPnPPlayerApplication.getInstance().getPlayer().replacePlayQueue(new ArrayList<>());
						}
					});			
			break;
		case MENU_EXPORT_DB_TO_SDCARD:
			ConfirmDialog.openConfirmDialog(
					this, 
					Messages.getString(R.string.confirm_dilaog_export_db_to_sdcard),
					new Runnable() {
						public void run(){
							// The export result decides which short toast the user sees.
							boolean bSuccess = GarsatorUPnPPlayerApplication.getInstance().getDbUtility().exportDatabase();
							if(bSuccess) {
								Toast toast = Toast.makeText(getApplicationContext(), "Export successful. You now have a copy of the db on your sdcard!", Toast.LENGTH_SHORT);
								toast.show();
							} else {
								Toast toast = Toast.makeText(getApplicationContext(), "Export to sdcard failed.", Toast.LENGTH_SHORT);
								toast.show();								
							}
						}
					});			
			break;
		case MENU_IMPORT_DB_FROM_SDCARD:
			ConfirmDialog.openConfirmDialog(
					this, 
					Messages.getString(R.string.confirm_dilaog_import_db_from_sdcard),
					new Runnable() {
						public void run(){
							// After a successful import the message asks for a restart; nothing
							// here reloads the database.
							boolean bSuccess = GarsatorUPnPPlayerApplication.getInstance().getDbUtility().importDatabase();
							if(bSuccess) {
								Toast toast = Toast.makeText(getApplicationContext(), "Import successful. Please restart the application!", Toast.LENGTH_SHORT);
								toast.show();
							} else {
								Toast toast = Toast.makeText(getApplicationContext(), "Import failed.", Toast.LENGTH_SHORT);
								toast.show();								
							}
						}
					});			
			break;
		default:
			// Unknown ids return false so the platform can go on dispatching the item.
			return false;
		}
		return true;
	}

	/**
	 * Each key maps to one setter on the application or the download context. A change of database
	 * location calls changeLocation on the existing database utility, while onCreate uses
	 * initDatabase.
	 */
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

		Log.d(LOG_TAG, "Changed Preference: " + key);

		if (PREF_SONG_DOWNLOAD_FOLDER.equals(key)) {
			// This is a String Preference
			String downloadFolder = prefs.getString(PREF_SONG_DOWNLOAD_FOLDER, "MP3");
			GarsatorUPnPPlayerApplication.getInstance().setLocalStorageBaseDir(downloadFolder);
		} else if (PREF_SONG_DOWNLD_MODE_LIST.equals(key)) {
			// This is a List preference
			String downloadMode = prefs.getString(PREF_SONG_DOWNLD_MODE_LIST, "Add");
			this.downLoadContext.setSongDownloadMode(downloadMode);
		} else if (PREF_DB_STORAGE_LOCATION.equals(key)) {
			// This is a List preference
			String dbLocation = prefs.getString(PREF_DB_STORAGE_LOCATION, "Internal");
			GarsatorUPnPPlayerApplication.getInstance().getDbUtility().changeLocation(dbLocation);
		} else {
			// The three boolean keys use separate ifs rather than else-if; a key can equal at most
			// one constant, so at most one branch runs.
			if(PREF_HIDE_WIFI_WARNING.equals(key)) {
				boolean hideWifiWarning = prefs.getBoolean(PREF_HIDE_WIFI_WARNING, Boolean.FALSE);
				GarsatorUPnPPlayerApplication.getInstance().setHideWifiWarning(hideWifiWarning);				
			} if (PREF_ACTIVATE_XML_LOGGING.equals(key)) {
				boolean activateXMLLogging = prefs.getBoolean(PREF_ACTIVATE_XML_LOGGING, Boolean.FALSE);
				GarsatorUPnPPlayerApplication.getInstance().setActivateXMLLogging(activateXMLLogging);			
			} if(PREF_HIDE_HINTLINE.equals(key)) {
				boolean hideHintLine = prefs.getBoolean(PREF_HIDE_HINTLINE, Boolean.FALSE);
				GarsatorUPnPPlayerApplication.getInstance().setHideHintLine(hideHintLine);				
			}
		}
	}

	/**
	 * The View parameter fits the signature that android:onClick layout handlers need; the method
	 * only opens the options menu.
	 */
	public void openMenu(View button) {
		openOptionsMenu();
	}
}
