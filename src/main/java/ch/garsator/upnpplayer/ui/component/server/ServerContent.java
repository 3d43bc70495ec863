/*
 * Shows the list of media servers, merging servers found on the network with servers stored in the
 * database, and swaps the list for a detail view when a row is picked. onCreate registers
 * listeners with the UPnP service and the download context, and onDestroy removes them again.
 * Network add and remove events rebuild the whole list through createNewServerList, while server
 * synchronisation download events change only the state and info text of one row, on the UI
 * thread. fillServerListItem is the shared step that derives a row's title and info from its state
 * and the stored server, then hands it to the adapter. openDetails and closeDetails fade between
 * list and detail, and backButtonPressed closes an open detail first.
 */
package ch.garsator.upnpplayer.ui.component.server;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.Messages;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.context.download.DownloadEvent;
import ch.garsator.upnpplayer.context.download.DownloadListenerAdapter;
import ch.garsator.upnpplayer.context.download.DownloadType;
import ch.garsator.upnpplayer.context.download.ProgressMessage;
import ch.garsator.upnpplayer.db.DbUtility;
import ch.garsator.upnpplayer.dto.DtoServer;
import ch.garsator.upnpplayer.dto.MediaServer;
import ch.garsator.upnpplayer.dto.ServerType;
import ch.garsator.upnpplayer.service.AndroidUpnpServiceEventListener;
import ch.garsator.upnpplayer.service.AndroidUpnpServiceEventListenerAdapter;
import ch.garsator.upnpplayer.service.UpnpServiceEvent;
import ch.garsator.upnpplayer.ui.activity.WebViewActivity;
import ch.garsator.upnpplayer.ui.component.UPnPPlayerInfoMessageTypes;
import ch.garsator.upnpplayer.ui.component.actionbar.ServerActionBarEntry;
import ch.garsator.upnpplayer.ui.framework.AbstractContent;
import ch.garsator.upnpplayer.ui.framework.InfoMessageType;
import ch.garsator.upnpplayer.util.effect.LayoutFader;

import java.util.ArrayList;
import java.util.List;

public class ServerContent extends AbstractContent<ServerActionBarEntry> {

	private static final String LOG_TAG = "ServerContent";
	private static final String PROBLEMS_HELP_URL = "http://www.upnp-help.example/player/";
	
	/**
	 * Opens a dialog with two buttons: one starts WebViewActivity with the help URL under the
	 * "URL_KEY" extra, the other only closes the dialog.
	 */
	private class ProblemsAction implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// create an AlertDialog from the xml file
			LayoutInflater inflater = LayoutInflater.from(baseView);
			View problemView = inflater.inflate(R.layout.problems_dialog, null);
			
			Button problemsOpen = (Button)problemView.findViewById(R.id.server_problems_open);
			Button problemsCancel = (Button)problemView.findViewById(R.id.server_problems_cancel);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(baseView);
			
			problemsOpen.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent myIntent = new Intent(baseView, WebViewActivity.class);
					myIntent.putExtra("URL_KEY", PROBLEMS_HELP_URL);
					baseView.startActivity(myIntent);
					
	                // The field dialog is read when the button is clicked, by which time it holds
	                // the dialog created and shown below.
	                dialog.cancel();
				}
			});
	
			problemsCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
	
			builder.setView(problemView);
			dialog = builder.create();
	
			dialog.show();
		}
	}

	/**
	 * Only starts a rescan; the result reaches this content later as add or remove events in
	 * UpnpServiceListener.
	 */
	private class RefreshAction implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			GarsatorUPnPPlayerApplication.getInstance().getUpnpService().startRefreshMediaServerList();
		}
	}

	/**
	 * Reacts only to SERVER_SYNCHRONISATION downloads and finds the row by the event's origin;
	 * events for servers not in the list are ignored. Failed, canceled and finished all put the
	 * row back to CONNECTED so it shows the stored sync state again, while started and progress
	 * set UPDATING. View changes are posted with runOnUiThread.
	 */
	private class UpdateEntryInServerListDownloadListener extends DownloadListenerAdapter {

		@Override
		public boolean isInterestedIn(DownloadType downloadType) {
			return downloadType == DownloadType.SERVER_SYNCHRONISATION;
		}

		@Override
		public void downloadFailed(DownloadEvent downloadEvent) {
			Log.i(LOG_TAG, "Server synchronization failed");
			// Null when no listed row has this origin, for example after a rebuild dropped the
			// server.
			final ServerItem item = serverArrayAdapter.getItem(downloadEvent.getOrigin());
			if (item == null) {
				return;
			}
			
			baseView.runOnUiThread(new Runnable() {
				@Override
				public void run() {
		      item.setServerState(ServerItem.ServerState.CONNECTED);
					fillServerListItem(item);
					updateInfoContent();
				}
			});
		}
		
		@Override
		public void downloadCanceled(DownloadEvent downloadEvent) {
			Log.i(LOG_TAG, "Server synchronization canceled");
			final ServerItem item = serverArrayAdapter.getItem(downloadEvent.getOrigin());
			if (item == null) {
				return;
			}
			
			baseView.runOnUiThread(new Runnable() {
				@Override
				public void run() {
		      item.setServerState(ServerItem.ServerState.CONNECTED);
					fillServerListItem(item);
					updateInfoContent();
				}
			});
		}

		@Override
		public void downloadFinished(DownloadEvent downloadEvent) {
			Log.i(LOG_TAG, "Server synchronization finished");
			final ServerItem item = serverArrayAdapter.getItem(downloadEvent.getOrigin());
			if (item == null) {
				return;
			}
			
			baseView.runOnUiThread(new Runnable() {
				@Override
				public void run() {
		      item.setServerState(ServerItem.ServerState.CONNECTED);
					fillServerListItem(item);
					updateInfoContent();
				}
			});
		}

		@Override
		public void downloadStarted(DownloadEvent downloadEvent) {
			final ServerItem item = serverArrayAdapter.getItem(downloadEvent.getOrigin());
			if (item == null) {
				return;
			}
			baseView.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.i(LOG_TAG, "Server synchronization started");
		      item.setServerState(ServerItem.ServerState.UPDATING);
					fillServerListItem(item);
					
					serverArrayAdapter.notifyDataSetChanged();
					updateInfoContent();
				}
			});
		}

		@Override
		public void downloadProgress(final DownloadEvent downloadEvent) {
			final ServerItem item = serverArrayAdapter.getItem(downloadEvent.getOrigin());
			if (item == null) {
				return;
			}
			baseView.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.i(LOG_TAG, "Server synchronization in progress");
					item.setServerState(ServerItem.ServerState.UPDATING);
					fillServerListItem(item);
					// Set after fillServerListItem, whose UPDATING text it replaces; the
					// notify below redraws the row with it.
					ProgressMessage message = downloadEvent.getProgress();
					// %2d pads the percentage to two places; with 42 percent, 10 of 24 items and a
					// remaining time of "00:05" the info becomes the updating text followed by "
					// 42% - 10/24 - 00:05".
					item.setInfo(String.format(Messages.getString(R.string.server_updating) + " %2d%% - %d/%d - %s",
																			message.getPercentage(),
																			message.getNumberDownloaded(),
																			message.getNumberOfTotalDownload(),
																			message.getTimeTillEnd()
							));
					serverArrayAdapter.notifyDataSetChanged();
					updateInfoContent();
				}
			});
		}
	}

	/**
	 * A row click opens the details with that row's server and its current state.
	 */
	public class ServerSelectedAction implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ServerItem item = serverArrayAdapter.getItem(position);
			openDetails(item.getServer(), item.getServerState());
		}
	}

	/**
	 * Both events rebuild the full list rather than changing a single row.
	 */
	private class UpnpServiceListener extends AndroidUpnpServiceEventListenerAdapter {
		
		@Override
		public void remoteServerRemoved(UpnpServiceEvent upnpServiceEvent) {
			createNewServerList();
		}

		@Override
		public void remoteServerAdded(UpnpServiceEvent upnpServiceEvent) {
			createNewServerList();
		}
		
	};

	private ListView servers;
	private TextView searching;
	private Button refresh;
	private Button problems;
	
	private DbUtility db = GarsatorUPnPPlayerApplication.getInstance().getDbUtility();
	
	private List<ServerItem> items;
	private ServerArrayAdapter serverArrayAdapter;
	private UpdateEntryInServerListDownloadListener downloadServerListener;

	private AndroidUpnpServiceEventListener upnpServiceListener;

	private ServerActionBarEntry actionBarEntry;

	private LayoutFader fader;

	private ServerDetail detail;
	/**
	 * Shared with the button listeners of ProblemsAction, which cancel it.
	 */
	private Dialog dialog;

	/**
	 * The server shown in the details, closed again when the back button is pressed
	 */
	private DtoServer currentDetailServer;

	@Override
	public int getLayoutId() {
		return R.layout.server;
	}

	public ServerArrayAdapter getArrayAdapter() {
		return serverArrayAdapter;
	}
	
	@Override
	public void onCreate() {
		updateHintLine(0);
		
		items = new ArrayList<ServerItem>();
		
		servers = (ListView)baseView.findViewById(R.id.server_list);
		searching = (TextView)baseView.findViewById(R.id.server_searching);
		// The adapter is given the items list and the ListView it fills.
		serverArrayAdapter = new ServerArrayAdapter(baseView, baseView.getApplicationContext(), items, servers);
		
		servers.setAdapter(serverArrayAdapter);
		servers.setClickable(false);
		servers.setOnItemClickListener(new ServerSelectedAction());
				
		upnpServiceListener = new UpnpServiceListener();
		GarsatorUPnPPlayerApplication.getInstance().getUpnpService().addUpnpServiceListener(upnpServiceListener);
		
		downloadServerListener = new UpdateEntryInServerListDownloadListener();
		GarsatorUPnPPlayerApplication.getInstance().getDownloadContext().addDownloadListener(downloadServerListener);

		// Runs after both listeners are registered; the rebuild is posted to the UI thread, so it
		// happens after onCreate returns.
		createNewServerList();
		
		refresh = (Button)baseView.findViewById(R.id.server_refresh);
		refresh.setOnClickListener(new RefreshAction());
		problems = (Button)baseView.findViewById(R.id.server_problems);
		problems.setOnClickListener(new ProblemsAction());
		
		fader = LayoutFader.getInstance();
	}
	
	/**
	 * Unregisters both listeners so their callbacks no longer reach this content's views.
	 */
	@Override
	public void onDestroy() {
		GarsatorUPnPPlayerApplication.getInstance().getUpnpService().removeUpnpServiceListener(upnpServiceListener);
		GarsatorUPnPPlayerApplication.getInstance().getDownloadContext().removeDownloadListener(downloadServerListener);
	}
	
	/**
	 * Created on first call; later calls return the same instance.
	 */
	@Override
	public ServerActionBarEntry getActionBarEntry() {
		if (actionBarEntry == null) {
			actionBarEntry = new ServerActionBarEntry(); 
		}
		return actionBarEntry;
	}

	
	/**
	 * A NEW row gets its info without a database lookup, as createNewServerList makes NEW rows
	 * only for servers not stored. Every other state loads the server by UPnP id, so that server
	 * has to be stored, or getDisplayName is called on a missing result. CONNECTED rows show the
	 * message of the server's sync state. The row then goes to the adapter through addOrUpdate.
	 */
	void fillServerListItem(ServerItem item) {
		ServerItem.ServerState serverState = item.getServerState();
		if (ServerItem.ServerState.NEW != serverState) {
			DtoServer server = db.getServerDao().selectByUpnpId(item.getId());
			item.setTitle(server.getDisplayName());
			
			if (ServerItem.ServerState.CONNECTED == serverState) {
				DtoServer.SyncState syncState = server.getSyncState();
				item.setInfo(syncState.getMessage(server));

			} else if (ServerItem.ServerState.NOT_CONNECTED == serverState) {
				item.setInfo("Not available");
			
			} else if (ServerItem.ServerState.UPDATING == serverState) {
				item.setInfo("Update in progress");
			}
		} else {
			item.setInfo("New source");
		}
		
		serverArrayAdapter.addOrUpdate(item);
	}
	
	/**
	 * Clears the adapter and fills it again on the UI thread. Each network server that is stored
	 * becomes a connected row; one not stored becomes a NEW row built from the device's friendly
	 * name, not yet saved. Stored servers left over become NOT_CONNECTED rows if UPnP and
	 * connected rows if local storage; other types are skipped. Example: network A (stored) and B
	 * (unknown), database A, C (UPnP) and D (local) give A connected, B new, C not available and D
	 * connected.
	 */
	public void createNewServerList() {
		baseView.runOnUiThread(new Runnable() {

			public void run() {
				List<MediaServer> mediaServerRemoteDeviceList = GarsatorUPnPPlayerApplication.getInstance().getUpnpService().getMediaServerList();
				
				serverArrayAdapter.clear();
				List<DtoServer> notUPnPOrConnected = db.getServerDao().selectAll();
				// The searching text replaces the list only when there is neither a network server
				// nor a stored one.
				noServersAvailable(mediaServerRemoteDeviceList.isEmpty() && notUPnPOrConnected.isEmpty());
							
				for (MediaServer mediaserver : mediaServerRemoteDeviceList) {
					
					DtoServer server = db.getServerDao().selectByUpnpId(mediaserver.getServerId());
					// a stored server found in the network is not listed again below
					notUPnPOrConnected.remove(server);
					
					if (server != null) {
						Log.i(LOG_TAG, "Added known server to list: " + server.toString());
	
						fillServerListItem(ServerItem.createConnectedServerItem(ServerContent.this, serverArrayAdapter, server));
					
					} else {
						server = new DtoServer(mediaserver.getDevice().getDetails().getFriendlyName(), mediaserver.getServerId(), ServerType.UPNP_SERVER);

						Log.i(LOG_TAG, "Added new server to list: " + server);
						
						fillServerListItem(ServerItem.createNewServerItem(ServerContent.this, serverArrayAdapter, server));
					}
				}
				
				for (DtoServer server : notUPnPOrConnected) {
					// stored servers that were not found in the network
					switch (server.getServerType()) {
						case UPNP_SERVER:
							fillServerListItem(ServerItem.createNotConnectedServerItem(ServerContent.this, serverArrayAdapter, server));
							break;
							
						case LOCAL_STORAGE:
							fillServerListItem(ServerItem.createConnectedServerItem(ServerContent.this, serverArrayAdapter, server));
							break;
		
						default:
							break;
					}
				}
				
				updateInfoContent();
			}
		});
	}

	/**
	 * This content asks for none of the active info message types.
	 */
	@Override
	public InfoMessageType getInterestedInfoMessageType(
			List<UPnPPlayerInfoMessageTypes> activeMessageTypes) {
		return null;
	}

	private void noServersAvailable(boolean noServerAvailable) {
		if (noServerAvailable) {
			searching.setVisibility(View.VISIBLE);
			servers.setVisibility(View.GONE);
		} else {
			searching.setVisibility(View.GONE);
			servers.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Leave the server list and show the details of the current server
	 */
	public void openDetails(final DtoServer server, final ServerItem.ServerState serverState) {
		// Saving here stores a NEW server, so later fillServerListItem lookups by UPnP id find it.
		final LayoutFader finalFader = fader;

		final View serverList = baseView.findViewById(R.id.server_overview);
		
		GarsatorUPnPPlayerApplication.getInstance().getDbUtility().getServerDao().save(server);

		// Kept so backButtonPressed can close the details of this server.
		currentDetailServer = server;
		finalFader.fadeOutQuick(serverList, new Runnable() {

			public void run() {
				serverList.setVisibility(View.GONE);

				// The detail view is built only after the list has faded out.
				detail = new ServerDetail(ServerContent.this, server, serverState);
				detail.getView().setVisibility(View.VISIBLE);
				
				finalFader.fadeInQuick(detail.getView(), new Runnable() {
					public void run() {
					}
				});
			}
		});
	}
	
	/**
	 * Leave details and return to server list
	 */
	public void closeDetails(final DtoServer server) {
		// Does nothing when no detail is open.
		if (detail != null) {
			final View serverDetail = detail.getView();
			final View serverList = baseView.findViewById(R.id.server_overview);
			final LayoutFader finalFader = fader;
			
			// The name is saved only when the detail reports one that differs from the stored
			// display name.
			String name = detail.getDisplayName();
			if (name != null && !name.equals(server.getDisplayName())) {
				server.setDisplayName(name);
				db.getServerDao().save(server);
			}
			detail.dispose();
			// Cleared before the fade starts, so a back press during the animation goes to the
			// default handling.
			detail = null;
			
			finalFader.fadeOutQuick(serverDetail, new Runnable() {

				public void run() {
					serverDetail.setVisibility(View.GONE);
					serverList.setVisibility(View.VISIBLE);
					
					finalFader.fadeInQuick(serverList, new Runnable() {
						public void run() {
							// After the list is back, the row is refreshed as CONNECTED so a new
							// name or sync state shows. It is skipped when the row is missing,
							// NOT_CONNECTED, or the server is no longer found by id because it was
							// deleted in the details.
							if (server != null) {
								final ServerItem item = serverArrayAdapter.getItem(server.getUpnpId());
								if (item != null && ServerItem.ServerState.NOT_CONNECTED != item.getServerState() 
										&& db.getServerDao().selectById(server.getId()) != null) {
									/*
									 * if the server has been deleted, it is not available here, then don't update it
									 */
									item.setServerState(ServerItem.ServerState.CONNECTED);
									fillServerListItem(item);
								}
							}
						}
					});
				}
			});
		}
	}
	
	/**
	 * With details open, the press closes them and returns true as handled; otherwise the default
	 * handling decides.
	 */
	@Override
	public boolean backButtonPressed() {
		boolean status;
		if (detail != null) {
			closeDetails(currentDetailServer);
			status = true;
		
		} else {
			status = super.backButtonPressed();
		}
		return status;
	}
	
}
