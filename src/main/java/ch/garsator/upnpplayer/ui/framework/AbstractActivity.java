/*
 * Base activity that inflates the main layout, builds a ContentController and an ActionBar whose
 * entries come from the cached contents, and shows the home content. loadContent is the single
 * path for switching screens: the controller swaps the content and the action bar marks its entry
 * active. Phone-state and headset receivers are registered once per process on the application
 * context, and a playback notification is shown while paused and hidden on resume.
 */
package ch.garsator.upnpplayer.ui.framework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.context.player.PlayerState;
import ch.garsator.upnpplayer.ui.activity.DudesNotification;
import ch.garsator.upnpplayer.ui.activity.HeadPhoneStateBroadcastReceiver;
import ch.garsator.upnpplayer.ui.activity.InCallBroadcastReceiver;
import ch.garsator.upnpplayer.ui.activity.MainActivity;
import ch.garsator.upnpplayer.ui.component.ActionBar;
import ch.garsator.upnpplayer.ui.component.Content;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractActivity extends Activity {
	private static final String LOG_TAG = "AbstractActivity";	
	/**
	 * Static so that a recreated activity does not register a second receiver; null means not yet
	 * registered in this process.
	 */
	private static InCallBroadcastReceiver inCallReceiver = null;
	private static HeadPhoneStateBroadcastReceiver headPhoneStateReceiver = null;	
	
	private ActionBar actionbar;
	private ContentController contentController;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.main);
		this.initContentController();
		
		if(inCallReceiver == null){
			inCallReceiver = new InCallBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter (TelephonyManager.ACTION_PHONE_STATE_CHANGED);
			this.getApplicationContext().registerReceiver(inCallReceiver, intentFilter);
		}
		
		if(headPhoneStateReceiver == null){
			headPhoneStateReceiver = new HeadPhoneStateBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
			getApplicationContext().registerReceiver(headPhoneStateReceiver, intentFilter);
		}
		
		Bundle bundle = super.getIntent().getExtras();
		// Bundle.getInt yields 0 when the key is missing; a match switches to the player screen
		// after initContentController has already shown home.
		if(bundle != null){
			int messageResult = bundle.getInt(DudesNotification.NOTIFICATION_KEY);
			// opened from the playback notification
			if(messageResult == DudesNotification.NOTIFICATION_ID){
				this.loadContent(Content.PLAYER);
			}
		}		
	}
	
    private void initActionBar() {
    	List<AbstractActionBarEntry> actionBarEntries = new ArrayList<AbstractActionBarEntry>();
    	for (AbstractContent<?> c : this.contentController.getCachedContents()) {
    		actionBarEntries.add(c.getActionBarEntry());
    	}
    	this.actionbar = new ActionBar(this, actionBarEntries);
    }

    /**
     * Order matters: initActionBar reads the controller's cached contents, and loadContent calls
     * actionbar.activate, so both must exist first. The cast requires the concrete activity to be
     * a MainActivity.
     */
    private void initContentController(){
		this.contentController = new ContentController(R.id.content, (MainActivity) this);	
		this.initActionBar();
		this.loadContent(Content.HOME);
    }
    
    public void loadContent(Content content){
    	AbstractContent<?> loadedContent = this.contentController.loadContent(content);
        this.actionbar.activate(loadedContent.getActionBarEntry());
    }

	@Override
	public void onPause() {
		// The notification is also shown when InCallBroadcastReceiver reports that playback was
		// running before.
		if(GarsatorUPnPPlayerApplication.getInstance().getPlayer().getPlayerState() == PlayerState.PLAYING || InCallBroadcastReceiver.getWasPlayingBefore()){
			(new DudesNotification(this)).showNotification();
		}
		super.onPause();
	}	
		
	@Override
	public void onResume(){
		(new DudesNotification(this)).hideNotification();
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d(LOG_TAG,"BackButton was pressed in Main Activity");
			// On any screen but home, Back is consumed: the content may handle it itself,
			// otherwise home is loaded; on home the default handling applies.
			if (!this.contentController.isCurrentContent(Content.HOME)) {
				boolean result = this.contentController.backButtonPressed();
				if (!result) {
					this.loadContent(Content.HOME);
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	public boolean onSearchRequested() {
		// Search opens only from the playlist screen while a mode manager exists; returning false
		// tells Android no search was started.
		boolean result = false;
		if(GarsatorUPnPPlayerApplication.getInstance().getPlaylistContext().getModeMgr() != null &&
				this.contentController.getActiveContentId() == Content.PLAYLIST) {
			loadContent(Content.SEARCH);
			result = true;
		}
		return result;
	}	
}
