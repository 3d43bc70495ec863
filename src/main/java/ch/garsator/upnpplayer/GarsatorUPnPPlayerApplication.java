/*
 * Holds the process-wide state of the player and exposes it through a static instance that is set
 * in onCreate. The constructor builds the server cache and the download context. onCreate then
 * builds the playlist context, starts the UPnP service, and registers the media-button receivers
 * and the remote control client. The player is built lazily from those pieces on first request.
 * The database helper exists only after initDatabase, and the download folder only after
 * setLocalStorageBaseDir, so earlier calls to getDbUtility or getLocalDownloadFolder return null.
 * onTerminate stops the UPnP service and unregisters both receivers.
 */
package ch.garsator.upnpplayer;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;

import ch.garsator.upnpplayer.context.ServerInfoCache;
import ch.garsator.upnpplayer.context.download.DownloadContext;
import ch.garsator.upnpplayer.context.player.Player;
import ch.garsator.upnpplayer.context.playlist.PlaylistContext;
import ch.garsator.upnpplayer.db.DbUtility;
import ch.garsator.upnpplayer.service.AndroidUpnpService;
import ch.garsator.upnpplayer.service.AndroidUpnpServiceImpl;
import ch.garsator.upnpplayer.ui.activity.HeadPhoneStateBroadcastReceiver;
import ch.garsator.upnpplayer.ui.activity.RemoteControlBroadcastReceiver;
import ch.garsator.upnpplayer.ui.component.ActionBar;
import ch.garsator.upnpplayer.util.AudioFocusHelper;
import ch.garsator.upnpplayer.util.LocalStorageUtils;
import ch.garsator.upnpplayer.util.MediaButtonHelper;
import ch.garsator.upnpplayer.util.RemoteControlClientCompat;
import ch.garsator.upnpplayer.util.RemoteControlHelper;

import java.io.File;

import org.teleal.cling.model.ModelUtil;

public class GarsatorUPnPPlayerApplication extends Application {

	/**
	 * Set in onCreate rather than in the constructor, so getInstance returns null until the
	 * framework has created the application; Messages and ServerInfoCache both go through it.
	 */
	private static GarsatorUPnPPlayerApplication _instance;
	public static GarsatorUPnPPlayerApplication getInstance() {
		return _instance;
	}

	public final static boolean RUNNING_IN_EMULATOR = ModelUtil.ANDROID_EMULATOR;

	private AndroidUpnpServiceImpl 	 upnpServiceImpl;
	private ServerInfoCache         serverInfoCache;
	private File                        localDownloadFolder;
	private Player							player;
	private PlaylistContext 			playlistContext;
	private DownloadContext 			downloadContext;
	private boolean hideWifiWarning;
	private boolean activateXMLLogging;
	private boolean hideHintLine;

	private DbUtility dbUtility;
	private ActionBar.CloudAnimator cloudAnimator;
	
	private ComponentName remoteControlReceiverComponent;
	private ComponentName headPhoneStateReceiverComponent;
	private RemoteControlClientCompat remoteControlClientCompat;
	private AudioManager mAudioManager;
	AudioFocusHelper mAudioFocusHelper;

	enum AudioFocus {
		NoFocusNoDuck,    // we don't have audio focus, and can't duck
		NoFocusCanDuck,   // we don't have focus, but can play at a low volume
		// ("ducking")
		Focused           // we have full audio focus
	}
	AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck; 
	
	/**
	 * Runs before onCreate, so it builds only objects whose shown construction needs no resources
	 * or system services; the download context receives this application at once.
	 */
	public GarsatorUPnPPlayerApplication() {
		super();
		serverInfoCache = new ServerInfoCache();
		downloadContext = new DownloadContext();
		downloadContext.init(this);
		hideWifiWarning = false;
		activateXMLLogging = false;
		hideHintLine = false;
	}


	@Override
	public void onCreate() {
		// Assigned first so that anything called later in onCreate can already reach getInstance.
		_instance = this;
		super.onCreate();
		
		// preload the button drawables
		getResources().getDrawable(R.drawable.button_standard);
		getResources().getDrawable(R.drawable.button_standard_pressed);
		getResources().getDrawable(R.drawable.button_standard_selector);

		playlistContext = new PlaylistContext();
		upnpServiceImpl = new AndroidUpnpServiceImpl();
		// getUpnpService only forwards to this object, so it must not be called before onCreate
		// has built it.
		upnpServiceImpl.onCreate(getBaseContext());

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// register the media button receivers; the one registered last gets the buttons
		remoteControlReceiverComponent = new ComponentName(this, RemoteControlBroadcastReceiver.class);
		headPhoneStateReceiverComponent = new ComponentName(this, HeadPhoneStateBroadcastReceiver.class);
		MediaButtonHelper.registerMediaButtonEventReceiver(mAudioManager, headPhoneStateReceiverComponent);
		MediaButtonHelper.registerMediaButtonEventReceiver(mAudioManager, remoteControlReceiverComponent);
		
		  // build the PendingIntent for the remote control client
		Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		mediaButtonIntent.setComponent(remoteControlReceiverComponent);
		// The intent names the remote control receiver by component, so button presses routed
		// through the remote control client reach the same receiver that was registered above.
		PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);

		  
		// create the remote control client
		remoteControlClientCompat = new RemoteControlClientCompat(mediaPendingIntent);
		
		// register the client
		RemoteControlHelper.registerRemoteControlClient(mAudioManager, remoteControlClientCompat);
	}


	@Override
	public void onTerminate() {   
		upnpServiceImpl.onDestroy();
		super.onTerminate();
		MediaButtonHelper.unregisterMediaButtonEventReceiver(mAudioManager, remoteControlReceiverComponent);
		MediaButtonHelper.unregisterMediaButtonEventReceiver(mAudioManager, headPhoneStateReceiverComponent);
	}  

	public ServerInfoCache getServerInfoCache() {
		return serverInfoCache;
	}

	public AndroidUpnpService getUpnpService() {
		return upnpServiceImpl.getUpnpService();
	}

	public File getLocalDownloadFolder() {
		return localDownloadFolder;
	}

	/**
	 * The download folder is a subfolder, named by a string resource, of the given path under
	 * external storage. mkdirs creates any missing parents and leaves an existing folder as it is.
	 * The name comes from Messages, so this needs onCreate to have run.
	 */
	public void setLocalStorageBaseDir(String pathOnSdCard) {
		File baseDir = new File(Environment.getExternalStorageDirectory(), pathOnSdCard);
		localDownloadFolder = new File(baseDir, Messages.getString(R.string.GarsatorUPnPPlayerApplication_0));
		localDownloadFolder.mkdirs();
	}

	public void setActivateXMLLogging(boolean activateXMLLogging) {
		this.activateXMLLogging = activateXMLLogging;
	}

	public boolean getActivateXMLLogging() {
		return activateXMLLogging;
	}

	public void setHideHintLine(boolean hideHintLine) {
		this.hideHintLine = hideHintLine;
	}

	public boolean getHideHintLine() {
		return hideHintLine;
	}

	public void setHideWifiWarning(boolean hideWifiWarning) {
		this.hideWifiWarning = hideWifiWarning;
	}

	public boolean getHideWifiWarning() {
		return hideWifiWarning;
	}

	/**
	 * Builds the player once on the first call and returns the same one afterwards. An audio focus
	 * helper is attached only on API level 8 (Froyo) or later; older devices get none. The remote
	 * control client and receiver come from onCreate, so a call before it would hand the player
	 * nulls.
	 */
	public Player getPlayer() {
		if (player == null){
			player = new Player();
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				player.setAudioFocusHelper(new AudioFocusHelper(getApplicationContext()));
			}
			player.setRemoteControlClientCompat(remoteControlClientCompat);
			player.setRemoteControlReceiverComponent(remoteControlReceiverComponent);
			player.init();
		}

		return player;
	}

	public PlaylistContext getPlaylistContext() {
		return playlistContext;
	}

	public DownloadContext getDownloadContext() {
		return downloadContext;
	}

	/**
	 * Only the exact text "Internal" selects internal storage; any other value, including null,
	 * selects external storage.
	 */
	public void initDatabase(String dbLocation) {
		DbUtility.DatabaseLocation location;
		if ("Internal".equals(dbLocation)) {
			location = DbUtility.DatabaseLocation.INTERNAL;
		} else {
			location = DbUtility.DatabaseLocation.EXTERNAL;
		}
		dbUtility = DbUtility.getInstance(getBaseContext(), location);

		LocalStorageUtils.createLocalStorageEntry();
	}

	public DbUtility getDbUtility() {
		return dbUtility;
	}
	
	public void setCloudAnimator(ActionBar.CloudAnimator cloudAnimator) {
		this.cloudAnimator = cloudAnimator;
	}

	public ActionBar.CloudAnimator getCloudAnimator() {
		return cloudAnimator;
	}
}
