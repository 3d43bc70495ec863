/*
 * Drives the detail panel for one media source. The constructor finds the views inside the given
 * content, shows the source's name, type, display name and path, wires the back, delete, sync,
 * cancel, path and filter buttons, and registers a download listener and a UPnP service listener.
 * Clicks and listener events that match this source's UPnP id all lead into updateServerState: the
 * String overload reloads the stored row, and the ServerState overload rearranges the views. The
 * path search and the sync start run on new threads and post view changes back through
 * runOnUiThread. dispose must be called when the panel is dropped, so that both listeners are
 * removed.
 */
package ch.garsator.upnpplayer.ui.component.server;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.Messages;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.context.download.DownloadContext;
import ch.garsator.upnpplayer.context.download.DownloadEvent;
import ch.garsator.upnpplayer.context.download.DownloadListenerAdapter;
import ch.garsator.upnpplayer.context.download.DownloadType;
import ch.garsator.upnpplayer.context.download.ProgressMessage;
import ch.garsator.upnpplayer.db.DbUtility;
import ch.garsator.upnpplayer.dto.DtoServer;
import ch.garsator.upnpplayer.dto.DtoServer.SyncState;
import ch.garsator.upnpplayer.dto.ServerType;
import ch.garsator.upnpplayer.service.AndroidUpnpServiceEventListenerAdapter;
import ch.garsator.upnpplayer.service.UpnpServiceEvent;
import ch.garsator.upnpplayer.ui.component.server.ServerItem.ServerState;
import ch.garsator.upnpplayer.ui.component.server.actions.ConfigureSdCardAction;
import ch.garsator.upnpplayer.ui.component.server.actions.ConfigureUPnPServerAction;
import ch.garsator.upnpplayer.ui.component.server.actions.ViewsConfiguringAction;
import ch.garsator.upnpplayer.ui.framework.AbstractContent;
import ch.garsator.upnpplayer.ui.widgets.ConfirmDialog;
import ch.garsator.upnpplayer.util.CheckAllSongFolderExistence;
import ch.garsator.upnpplayer.util.LocalStorageUtils;

public class ServerDetail {
	private static final String LOG_TAG = "ServerDetail";
	
	private final ServerContent content;
	/**
	 * Both helpers come from the application singleton once, when the panel is built, and are kept
	 * for its lifetime.
	 */
	private DbUtility db = GarsatorUPnPPlayerApplication.getInstance().getDbUtility();
	private DownloadContext context = GarsatorUPnPPlayerApplication.getInstance().getDownloadContext();
	
	private DtoServer server;
	private ServerState serverState;
	/**
	 * Set on the path-search thread and read on the UI thread by buildInfoTextUpnp, to decide
	 * whether to show the hint that no path was found.
	 */
	private boolean pathAutoFound = false;

	private final View updating;
	private final View common;
	private final TextView infoText;
	
	private final ImageView loader;
	private final Animation loading;
	private final ImageView status;
	private final TextView info;
	private final Button sync;
	private final Button cancel;
	private final TextView syncstate;
	private final TextView loadingstate;
	private final TextView path;
	private final Button manualpath;
	private final Button genreFilter;
	private final EditText displayname;

	private View detail;
	private SyncListener syncListener;
	private SourceListener serverListener;

	public ServerDetail(ServerContent content, DtoServer server, ServerItem.ServerState serverState) {
		super();
		
		this.content = content;
		this.server = server;
		this.serverState = serverState;
		this.pathAutoFound = false;

		// The back and delete buttons are looked up inside this container; the other views are
		// looked up on the content as a whole.
		final View detailView = content.findViewById(R.id.server_details);
		
		updating = content.findViewById(R.id.server_detail_updating);
		common = content.findViewById(R.id.server_detail_common);
		
		final Button back = (Button)detailView.findViewById(R.id.server_detail_back);
		back.setOnClickListener(new BackAction());
		
		final Button delete = (Button)detailView.findViewById(R.id.server_detail_delete);
		delete.setOnClickListener(new DeleteAction());

		
		infoText = (TextView) content.findViewById(R.id.server_detail_infotext);
		
		
		final TextView title = (TextView) content.findViewById(R.id.server_detail_title);
		title.setText(server.getServerName());
		
		final ImageView type = (ImageView) content.findViewById(R.id.server_detail_type);
		// Any type other than UPNP_SERVER, including LOCAL_STORAGE, gets the local icon.
		switch (server.getServerType()) {
		case UPNP_SERVER:
			type.setImageResource(R.drawable.upnp);
			break;
		case LOCAL_STORAGE:
		default:
			type.setImageResource(R.drawable.local);
			break;
		}
		
		loader = (ImageView) content.findViewById(R.id.server_detail_loading);
		// Going from 359 to 0 degrees around the view's centre turns the icon counter-clockwise,
		// one turn every 2000 ms, repeating until clearAnimation is called.
		loading = new RotateAnimation(359f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
		loading.setRepeatCount(Animation.INFINITE);
		loading.setInterpolator(new LinearInterpolator());
		loading.setDuration(2000);
		loading.reset();
		loader.setAnimation(loading);
		
		status = (ImageView) content.findViewById(R.id.server_detail_status);
		
		info = (TextView) content.findViewById(R.id.server_detail_info);
	
		sync = (Button)content.findViewById(R.id.server_detail_sync);
		sync.setOnClickListener(new SyncAction());

		cancel = (Button)content.findViewById(R.id.server_detail_cancel);
		cancel.setOnClickListener(new CancelAction());
		
		syncstate = (TextView) content.findViewById(R.id.server_detail_syncstate);
		loadingstate = (TextView) content.findViewById(R.id.server_detail_syncstate2);
		
		path = (TextView) content.findViewById(R.id.server_detail_path);
		manualpath = (Button)content.findViewById(R.id.server_detail_manualpath);
		genreFilter = (Button)content.findViewById(R.id.server_detail_genrefilter);
		
		displayname =  (EditText) content.findViewById(R.id.server_detail_displayname);
		displayname.setText(this.server.getDisplayName());
		
		this.detail = detailView;
		
		// After either configure action saves the source, this reloads its row and marks it
		// online, then refreshes the path line.
		ConfigureCallback callback = new ConfigureCallback() {
			
			@Override
			public void onConfigured(DtoServer server) {
				updateServerState(server.getUpnpId(), true);
				updatePath();
			}
		};

		genreFilter.setOnClickListener(new ViewsConfiguringAction(this, server));
		
		// Only the two listed types get a path action; for any other type the manual path button
		// has no click listener.
		switch (server.getServerType()) {
		case UPNP_SERVER:
			manualpath.setOnClickListener(new ConfigureUPnPServerAction(getServerContent(), server, callback));
			break;
		case LOCAL_STORAGE:
			manualpath.setOnClickListener(new ConfigureSdCardAction(getServerContent(), server, callback));
			break;
		}
		
		// Must come after the views are assigned, because it writes into path and may start the
		// background search.
		this.updatePath();
		
		// Listeners are registered before the first state refresh, so events for this source that
		// arrive from now on reach the panel.
		this.syncListener = new SyncListener();
		GarsatorUPnPPlayerApplication.getInstance().getDownloadContext().addDownloadListener(syncListener);

		this.serverListener = new SourceListener();
		GarsatorUPnPPlayerApplication.getInstance().getUpnpService().addUpnpServiceListener(serverListener);

		// The sync text is set while serverState still holds the value passed in, so an UPDATING
		// source keeps the text the layout already shows.
		updateSyncState();
		updateServerState(serverState);
		
		this.updateInfoText();
	}
	
	public View getView(){
		return detail;
	}
	
	/**
	 * Without this call both listeners stay registered and keep referring to this panel and its
	 * views.
	 */
	public void dispose(){
		if(syncListener!=null){
			GarsatorUPnPPlayerApplication.getInstance().getDownloadContext().removeDownloadListener(syncListener);
		}
		
		if(serverListener!=null){
			GarsatorUPnPPlayerApplication.getInstance().getUpnpService().removeUpnpServiceListener(serverListener);
		}
	}
	
	public AbstractContent<?> getServerContent(){
		return this.content;
	}
	
	public String getDisplayName(){
		return this.displayname.getText().toString();
	}

	private class BackAction implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			content.closeDetails(server);
		}

	}

	/**
	 * Deletes only after the user confirms. When the DAO reports false, nothing else happens and
	 * the panel stays open.
	 */
	private class DeleteAction implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			ConfirmDialog.openConfirmDialog(
					content.getBaseView(),
					Messages.getString(R.string.confirm_dilaog_delete_server), 
					new Runnable() {
						
						@Override
						public void run() {
							DbUtility db = GarsatorUPnPPlayerApplication.getInstance().getDbUtility();
							
							Log.d(LOG_TAG, "start deleting server");
							boolean deleted = db.getServerDao().delete(server);
							Log.d(LOG_TAG, "end deleting server");

							// Cleanup runs only after a successful delete: the source's entries
							// leave the play queue, and the list is rebuilt before the panel
							// closes.
							if(deleted){

								GarsatorUPnPPlayerApplication.getInstance().getPlayer().removeServerIdFromPlayqueue(server);
	
								// Deleting the local storage source creates a new local storage
								// entry, so the rebuilt list still contains one.
								if(server.getServerType()==ServerType.LOCAL_STORAGE){
									LocalStorageUtils.createLocalStorageEntry();
								}

								content.createNewServerList();
								content.closeDetails(server);
							}

						}
					}
			);

		}

	}
	
	/**
	 * Only raises the abort flag for this source's id. The panel changes state when a canceled,
	 * failed or finished event comes back through SyncListener.
	 */
	private class CancelAction implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			context.setAbortRequest(server.getUpnpId(), true);
		}
		
	}

	private class SyncAction implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// A path made only of spaces counts as unset here, so " " shows the no-path toast
			// instead of starting a sync.
			if(server.getPathToAllSongs()==null
					|| server.getPathToAllSongs().trim().length()==0){
				Toast.makeText(v.getContext(), Messages.getString(R.string.server_detail_no_path_set), Toast.LENGTH_LONG).show();
			} else {
				updateServerState(ServerState.UPDATING);
				updateLoadingState("Synchronization is going to be started ...");

				// Clears any abort flag left over from an earlier cancel, so the new run is not
				// stopped at once.
				context.setAbortRequest(server.getUpnpId(), false);
				
				// The synchronization is started on its own thread named "syncServer"; progress
				// then comes back as download events.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						GarsatorUPnPPlayerApplication.getInstance().getDownloadContext().startSynchronisingSongList(server, server.getUpnpId());
					}
				},"syncServer").start();
				
			}
		}

	}

	/**
	 * Passed to the configure actions; implementations must override onConfigured, while onCancel
	 * may be left as the empty default.
	 */
	public abstract static class ConfigureCallback {
		
		public abstract void onConfigured(DtoServer server);

		public void onCancel(DtoServer server) {
			// by default don't do anything
		}

	}

	/**
	 * Shows the configured path, or starts a background search for one when the source has no path
	 * at all; an empty string counts as configured here.
	 */
	private void updatePath(){
		String path = this.server.getPathToAllSongs();

		Log.i(LOG_TAG, "Sync path: "+path);
		
		// Any path still set on a later call is labelled as manually configured, however it was
		// obtained.
		if(path!=null){
			Log.i(LOG_TAG, "Path: "+path);
			this.path.setText("" + path + "\n(Manually configured)");
		} else {
			this.path.setText("Try to find a path ...");
			
			new Thread(new Runnable(){

				@Override
				public void run() {
					
					String[] pathes = CheckAllSongFolderExistence.checkGenericPathExists(server);
					
					boolean nonFound = false;
					// Reset before the search, so a failed search leaves the flag false even if an
					// earlier call set it.
					pathAutoFound = false;
					
					final StringBuilder sb = new StringBuilder();			
					// Each returned segment is followed by a slash, so ["music", "all"] becomes
					// "music/all/". The result is written only to this in-memory object.
					if(pathes != null){
						for(String string : pathes){
							sb.append(string).append("/");
						}
						
						server.setPathToAllSongs(sb.toString());
						
					}else{
						sb.append("No path was found. Please configure the path manually.");
						nonFound = true;
					}

					String message = sb.toString();
					// nonFound is set only when the search returns null; an empty array yields an
					// empty path that is still labelled as auto found.
					if(!nonFound){
						message = message.concat("\n(Auto found)");
						pathAutoFound = true;
					}

					final String text = message;

					// TextView changes must happen on the UI thread, so the text is built here and
					// only applied in the posted runnable.
					content.getBaseView().runOnUiThread(new Runnable(){

						@Override
						public void run() {
							Log.i(LOG_TAG, "Auto found path: "+sb.toString());
							ServerDetail.this.path.setText(text);
							updateInfoText();
						}
						
					});
				}
				
			}).start();
		}
	}

	/**
	 * While a sync runs, the stored sync text is left as it is, and progress is shown in
	 * loadingstate instead.
	 */
	private void updateSyncState(){
		if(ServerState.UPDATING != serverState){
			SyncState state = this.server.getSyncState();
			this.syncstate.setText(state.getMessage(this.server));
		}
	}
	
	private void updateLoadingState(String message){
		this.loadingstate.setText(message);
	}

	private void updateInfo(String text){
		this.info.setText(text);
	}
	
	/**
	 * Reloads the stored row for serverId and merges it into this.server; does nothing if no row
	 * is found or serverId is another server's. The database read runs on the calling thread, and only the view changes are posted
	 * to the UI thread.
	 */
	private void updateServerState(final String serverId, final boolean online) {

		DtoServer serverloaded = this.db.getServerDao().selectByUpnpId(serverId);
		
		// Events for any source reach this method, so the id check drops rows that belong to other
		// sources.
		if (serverloaded!=null && serverloaded.getUpnpId().equals(this.server.getUpnpId())) {
			
			this.server.updateWith(serverloaded);
			
			content.getBaseView().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (online)
						updateServerState(ServerState.CONNECTED);
					else
						updateServerState(ServerState.NOT_CONNECTED);
					
					updateSyncState();
					// The stored row has no path when it was only found automatically, so it is
					// looked for again.
					updatePath();
					updateInfoText();

				}
			});
		}
	}
	
	private void updateServerState(final ServerState state) {
		this.serverState = state;
		
		// Buttons, animation and visibility are reset to the default first, so each case only
		// changes what differs; skipping this would carry over a disabled button or a hidden block
		// from the previous state.
		sync.setEnabled(true);
		manualpath.setEnabled(true);

		loader.clearAnimation();
		updating.setVisibility(View.GONE);
		common.setVisibility(View.VISIBLE);

		// UPDATING swaps the common block for the updating block and disables both buttons;
		// NOT_CONNECTED keeps the common block but also disables them.
		switch (state) {
			case NEW:
				status.setImageResource(R.drawable.status_new);		
				updateInfo("New source");
				break;
			case UPDATING:
				status.setImageResource(R.drawable.status_refresh);	
				loader.startAnimation(loading);
				updateInfo("Synchronizing ...");

				sync.setEnabled(false);
				manualpath.setEnabled(false);
				
				updating.setVisibility(View.VISIBLE);
				common.setVisibility(View.GONE);
				break;
			case CONNECTED:
				status.setImageResource(R.drawable.status_online);
				updateInfo("Online");
				break;
			case NOT_CONNECTED:
				status.setImageResource(R.drawable.status_offline);		
				updateInfo("Offline");
				sync.setEnabled(false);
				manualpath.setEnabled(false);
				break;
		}
		Log.i(LOG_TAG, "Server state refreshed");
	}

	/**
	 * A server type other than the two handled leaves the info text empty.
	 */
	private void updateInfoText(){
		String infostring = "";
		switch (this.server.getServerType()) {
		case UPNP_SERVER:
			infostring = this.buildInfoTextUpnp();
			break;
		case LOCAL_STORAGE:
			infostring = this.buildInfoTextSdCard();
			break;		
		}
		this.infoText.setText(infostring);

	}
	
	private String buildInfoTextSdCard(){
		final StringBuilder sb = new StringBuilder();
		
		if(this.serverState == ServerState.NEW){
			sb.append(Messages.getString(R.string.server_detail_info_newsdcard)).append('\n');
		}
		
		sb.append(Messages.getString(R.string.server_detail_info_sdcard_scanpath)).append('\n');
		sb.append(Messages.getString(R.string.server_detail_info_press_update));		

		return sb.toString();
	}

	/**
	 * While serverState is UPDATING, no case matches and the text is empty.
	 */
	private String buildInfoTextUpnp(){
		final StringBuilder sb = new StringBuilder();
		
		// Unlike the check in SyncAction, whitespace is not trimmed, so a path of " " counts as
		// configured.
		boolean pathConfigured= 					this.server.getPathToAllSongs()!=null
															&&
													this.server.getPathToAllSongs().length()!=0;
		
		// NEW has no break: a new server gets its own line plus the same hints as a connected one.
		switch (this.serverState) {
		case NEW:
			sb.append(Messages.getString(R.string.server_detail_info_newserver)).append('\n');
			// falls through to the connected hints
		
		case CONNECTED:
			
			// The no-path hint appears only when neither the background search nor a stored value
			// gave a path.
			if((!pathAutoFound) && !pathConfigured)
				sb.append(Messages.getString(R.string.server_detail_info_noautopath_notset)).append('\n');
			
			sb.append(Messages.getString(R.string.server_detail_info_press_update));			
			break;
		
		case NOT_CONNECTED:
			sb.append(Messages.getString(R.string.server_detail_info_not_connected)).append('\n');
			break;			
		}


		return sb.toString();
	}
	
	/**
	 * Reacts only to synchronization downloads whose origin equals this source's UPnP id; the
	 * other download types are ignored by isInterestedIn.
	 */
	private class SyncListener extends DownloadListenerAdapter {

		@Override
		public boolean isInterestedIn(DownloadType type) {
			return type==DownloadType.SERVER_SYNCHRONISATION;
		}
		
		@Override
		public void downloadFailed(final DownloadEvent event) {
			// The reload runs inside the posted runnable, so the database read happens on the UI
			// thread and the view changes are then posted once more.
			if (event.getOrigin().equals(server.getUpnpId())) {
				content.getBaseView().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Log.i(LOG_TAG, "Server synchronization failed");
						updateServerState(server.getUpnpId(), true);
					}
				});
			}
		}

		@Override
		public void downloadCanceled(final DownloadEvent event) {
			if (event.getOrigin().equals(server.getUpnpId())) {
				content.getBaseView().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Log.i(LOG_TAG, "Server synchronization canceled");
						updateServerState(server.getUpnpId(), true);

					}
				});
			}
		}

		@Override
		public void downloadFinished(final DownloadEvent event) {
			if (event.getOrigin().equals(server.getUpnpId())) {
				content.getBaseView().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Log.i(LOG_TAG, "Server synchronization finished");
						updateServerState(server.getUpnpId(), true);
					}
				});
			}
		}

		@Override
		public void downloadStarted(final DownloadEvent event) {
			if (event.getOrigin().equals(server.getUpnpId())) {
				content.getBaseView().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Log.i(LOG_TAG, "Server synchronization started");
						updateServerState(ServerState.UPDATING);
					}
				});
			}
		}

		@Override
		public void downloadProgress(final DownloadEvent event) {
			if (event.getOrigin().equals(server.getUpnpId())) {
				content.getBaseView().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						updateServerState(ServerState.UPDATING);
						ProgressMessage progress = event.getProgress();
						
						// %d needs integral values and %2d pads to two places; for example 7, 35,
						// 500 and "00:12" give "Downloading metadata ...\n   7% - 35/500 - 00:12".
						String message = String.format("Downloading metadata ...\n  %2d%% - %d/%d - %s", 
								progress.getPercentage(),
								progress.getNumberDownloaded(),
								progress.getNumberOfTotalDownload(),
								progress.getTimeTillEnd());
						
						Log.i(LOG_TAG, "Server synchronization: "+message);

						updateLoadingState(message);
					}
				});
			}
		}

	}

	/**
	 * Called with the event's server id; the id check in updateServerState ignores sources other
	 * than this one, and the view update is posted to the UI thread.
	 */
	private class SourceListener extends AndroidUpnpServiceEventListenerAdapter {
	
		@Override
		public void remoteServerRemoved(final UpnpServiceEvent event) {

			updateServerState(event.getServerId(), false);
			
		}

		@Override
		public void remoteServerAdded(final UpnpServiceEvent event) {
				
			updateServerState(event.getServerId(), true);
		}
		
	}
	
}
