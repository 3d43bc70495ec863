/*
 * Base class for the screens swapped into the main layout's content area. ContentController keeps
 * one instance per screen and on each load calls clearErrorContent, onCreate and updateInfoContent
 * in that order; subclasses pick which active info message to show and may handle Back. The hint
 * line, info area and error text are looked up by id in the activity, while each instance keeps
 * its own hint codes across switches.
 */
package ch.garsator.upnpplayer.ui.framework;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.Messages;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.context.player.SongProviderMode;
import ch.garsator.upnpplayer.db.DbUtility;
import ch.garsator.upnpplayer.dto.DtoServer;
import ch.garsator.upnpplayer.dto.MediaServer;
import ch.garsator.upnpplayer.ui.activity.MainActivity;
import ch.garsator.upnpplayer.ui.component.UPnPPlayerInfoMessageTypes;
import ch.garsator.upnpplayer.util.upnp.MediaServerUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AbstractContent<E extends AbstractActionBarEntry> {

	private static String LINE_SEPARATOR = System.getProperty("line.separator");
	
	protected MainActivity baseView;
	/**
	 * Codes of hint messages currently shown, in the order first added, without duplicates.
	 */
	protected List<Integer> activeHintLines = new ArrayList<Integer>();
	
	public abstract void onCreate();
	
	public abstract void onDestroy();
	
	public abstract int getLayoutId();
	
	public abstract E getActionBarEntry();
	
	/**
	 * Receives the currently active message types and returns the one to display, or null to keep
	 * the info area hidden.
	 */
	public abstract InfoMessageType getInterestedInfoMessageType(List<UPnPPlayerInfoMessageTypes> activeMessageTypes);
	
	public void setBaseView(MainActivity view){
		this.baseView = view;
	}
	
	public MainActivity getBaseView(){
		return this.baseView;
	}

	public View findViewById(int id) {
		return this.getBaseView().findViewById(id);
	}	
	
	protected GeneralInfoMessageButtonProvider getMessageButtonProvider(){
		return new GeneralInfoMessageButtonProvider();
	}
	 	
	/**
	 * A positive code adds its message once, a negative code removes the message with the same
	 * absolute value, and 0 or the hide-hint setting clears all. Example: 5, 7, 5, -5 leaves [7],
	 * shown as one line. Nothing changes when the hint line view is absent from the current
	 * layout.
	 */
	public void updateHintLine(int hintLineCode) {
		TextView hintLine = (TextView) baseView.findViewById(R.id.info_hintline);
		LinearLayout hintLineArea = (LinearLayout) baseView.findViewById(R.id.info_hintline_area);

		if (hintLine != null) {
			if (hintLineCode == 0 || GarsatorUPnPPlayerApplication.getInstance().getHideHintLine()) {
				//really empty your list of active hint lines!
				this.activeHintLines.clear();
			} else {
				if (hintLineCode < 0) {
					//remove the message!
					int hintCodeToRemove = hintLineCode*-1;
					// Integer.valueOf is needed so List.remove matches the value instead of
					// treating it as an index.
					this.activeHintLines.remove(Integer.valueOf(hintCodeToRemove));
				} else if (!this.activeHintLines.contains(hintLineCode)) {
					//message not already on the list -> append it!
					this.activeHintLines.add(hintLineCode);
				}
			}
			if (this.activeHintLines.size() > 0) {
				hintLine.setLines(this.activeHintLines.size());
				StringBuilder sb = new StringBuilder();
				for (int hint : this.activeHintLines) {
					sb.append(Messages.getString(hint)).append(LINE_SEPARATOR);
				}
				
				hintLine.setText(sb);
				hintLineArea.setVisibility(View.VISIBLE);
			} else {
				hintLineArea.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The info area is hidden first and shown again only when a message type is active and the
	 * subclass picks one; the chosen type may also add a button.
	 */
	public void updateInfoContent(){
		LinearLayout infoArea = (LinearLayout)baseView.findViewById(R.id.info_area);
		if(GarsatorUPnPPlayerApplication.getInstance().getHideHintLine()){
			if(infoArea != null){
				infoArea.setVisibility(View.GONE);
			}		
		} else {
			TextView infoText = (TextView)baseView.findViewById(R.id.info_text);
			TextView titleText = (TextView)baseView.findViewById(R.id.info_title);
			
			if(infoText != null){			
				List<View> toRemoveList = new ArrayList<View>();
				// The first two children are kept; later ones, such as buttons appended by earlier
				// calls, are gathered first and removed afterwards so removing does not shift the
				// indexes being read.
				for(int childPos =2; childPos < infoArea.getChildCount();childPos++){
					toRemoveList.add(infoArea.getChildAt(childPos));
				}
				for(View toRemove : toRemoveList){
					infoArea.removeView(toRemove);
				}
				infoArea.setVisibility(View.GONE);
				
				InfoMessageInformation info = getActiveMessageTypes();
				
				if(!info.messageTypes.isEmpty()){
					InfoMessageType interestedIn = getInterestedInfoMessageType(info.messageTypes);
									
					if(interestedIn != null){
						int titleResId = interestedIn.getMessageTitleId();
						int infoResId = interestedIn.getMessageInfoId();
						String infoString = baseView.getResources().getString(infoResId);					
						String titleString = baseView.getResources().getString(titleResId);				
	
						infoText.setText(infoString);
						titleText.setText(titleString);
						GeneralInfoMessageButtonProvider messageButtonProvider = getMessageButtonProvider();
						messageButtonProvider.setBaseView(baseView);
						messageButtonProvider.addButton(infoArea, info,interestedIn);
						infoArea.setVisibility(View.VISIBLE);						
					}
				}
			}	
		}
	}	
	
	public void updateErrorContent(int messageId, Object[] params){
		TextView errorText = (TextView)baseView.findViewById(R.id.error_text);		
		String errorString = baseView.getResources().getString(messageId);					
		// The resource string is a format pattern filled with params; error_text must exist in the
		// current layout.
		errorString = String.format(errorString, params);		
		errorText.setText(errorString);
		errorText.setVisibility(View.VISIBLE);
	}
	
	public void clearErrorContent(){
		TextView errorText = (TextView)baseView.findViewById(R.id.error_text);		
		if(errorText != null){
			errorText.setVisibility(View.GONE);					
			errorText.setText("");
		}
	}
		
	/**
	 * Configured servers never synchronized add a type by server type, with UPnP ones recorded in
	 * the result; discovered servers not in the database count as unconfigured; an empty song
	 * table, or an empty queue in play-queue mode, adds its own type.
	 */
	private InfoMessageInformation getActiveMessageTypes(){
		InfoMessageInformation retVal = new InfoMessageInformation();
		Set<UPnPPlayerInfoMessageTypes> activeMessageTypes = new HashSet<UPnPPlayerInfoMessageTypes>();		
		DbUtility dbUtility = GarsatorUPnPPlayerApplication.getInstance().getDbUtility();
		List<MediaServer> mediaServerList = GarsatorUPnPPlayerApplication.getInstance().getUpnpService().getMediaServerList();
		List<DtoServer> servers = dbUtility.getServerDao().selectAll();
		for(DtoServer server : servers){
			// Removing each configured server, matched by equals, leaves only discovered servers
			// that are not configured.
			mediaServerList.remove(MediaServerUtil.getMediaServerForServerDto(server));
			if(server.getLastSync() == null){
				switch(server.getServerType()){
					case UPNP_SERVER:
						activeMessageTypes.add(UPnPPlayerInfoMessageTypes.REMOTE_CONNECTION_NOT_SYNCHRONIZED_BUT_CONFIGURED);
						retVal.unsynchronizedServers.add(server);
						break;
					case LOCAL_STORAGE:
						activeMessageTypes.add(UPnPPlayerInfoMessageTypes.SDCARD_NOT_SYNCHRONIZED);
						break;
					default:
						break;
				}
			}
		}
		if(!mediaServerList.isEmpty()){
			activeMessageTypes.add(UPnPPlayerInfoMessageTypes.REMOTE_CONNECTION_NOT_SYNCHRONIZED_NOT_CONFIGURED);
			retVal.unconfiguredUpnpServers = mediaServerList;
		}
		if(dbUtility.getSongDao().countAll() == 0){
			activeMessageTypes.add(UPnPPlayerInfoMessageTypes.NO_SONGS_IN_LIBRARIES);
		}
		if(GarsatorUPnPPlayerApplication.getInstance().getPlayer().getSongsInPlayQueue().isEmpty() && GarsatorUPnPPlayerApplication.getInstance().getPlayer().getSongProviderMode() == SongProviderMode.PLAYQUE){
			activeMessageTypes.add(UPnPPlayerInfoMessageTypes.NO_SONGS_IN_PLAYQUEUE);
		}	
		// The set drops duplicate types; the list built from it has no defined order.
		retVal.messageTypes = new ArrayList<UPnPPlayerInfoMessageTypes>(activeMessageTypes);
		return retVal;
	}
	
	/**
	 * Default: Back is not handled here, so AbstractActivity loads the home screen.
	 */
	public boolean backButtonPressed() {
		return false;
	}
}
