/*
 * Lets the user browse folders on a UPnP media server in a dialog and stores the chosen folder's
 * slash-joined title path on the server record. A click first loads or saves the server in the
 * database, then looks up the server's content directory service, builds the dialog and asks for
 * the root folder with id "0". Each browse response is parsed and sorted, then passed to the UI
 * thread, where only the folder requested last is drawn. directoryPath holds the folders stepped
 * into; it decides whether an up entry is listed and which path OK saves.
 */
package ch.garsator.upnpplayer.ui.component.server.actions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import ch.garsator.upnpplayer.Messages;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.dto.DtoDirectoryInfo;
import ch.garsator.upnpplayer.dto.DtoServer;
import ch.garsator.upnpplayer.dto.MediaServer;
import ch.garsator.upnpplayer.ui.activity.MainActivity;
import ch.garsator.upnpplayer.ui.component.server.ServerDetail;
import ch.garsator.upnpplayer.ui.framework.AbstractContent;
import ch.garsator.upnpplayer.ui.widgets.ConfirmDialog;
import ch.garsator.upnpplayer.util.ContentBrowseActionCallback;
import ch.garsator.upnpplayer.util.upnp.BrowsedDataParser;
import ch.garsator.upnpplayer.util.upnp.MediaServerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.teleal.cling.model.meta.RemoteService;

public class ConfigureUPnPServerAction extends AbstractConfigureAction {
	private static final String LOG_TAG = "ConfigureUPnPServerAction";
	
	private UPnPFolderListArrayAdapter folderListArrayAdapter;
	/**
	 * Children from the latest browse response, written in the response callback and read by the
	 * UI-thread runnable in loadDirectory.
	 */
	private List<DtoDirectoryInfo> lastReceivedDirectories;
	/**
	 * Folders stepped into from the root, in order; an empty list means root, and the titles form
	 * the saved path.
	 */
	private List<DtoDirectoryInfo> directoryPath;
	/**
	 * Last folder passed to receiveDirectories, compared by identity so that a late response for
	 * an earlier click is dropped.
	 */
	private DtoDirectoryInfo requestedDirectory;
	private Dialog dialog;
	private ListView contentView;
	private TextView selectedPath;
	
	private RemoteService contentDirectoryService;
	private MediaServer mediaServer;
	
	public ConfigureUPnPServerAction(AbstractContent<?> content, DtoServer server, ServerDetail.ConfigureCallback callback) {
		super(content, server, callback);
	}

	@Override
	public void onClick(View v) {
		openConfigureDialog();
	}
	
	private void openConfigureDialog() {
		// A new path on each opening, so every dialog starts at root.
		this.directoryPath = new ArrayList<DtoDirectoryInfo>();
		// load meta-data
		DtoServer serverDbDto = dbUtility.getServerDao().selectByUpnpId(getServer().getUpnpId());
		if (serverDbDto == null) {
			dbUtility.getServerDao().save(getServer());
		} else {
			setServer(serverDbDto);
		}
		this.mediaServer = MediaServerUtil.getMediaServerForServerDto(getServer());
		// When no media server is found, no service is looked up here; with a null service field,
		// browsing does nothing and the list stays empty.
		if (mediaServer != null) {
			this.contentDirectoryService = MediaServerUtil.getContentDirectoryService(mediaServer);
		}
		configureUPNPServer(getServer());
	}
	
	private void configureUPNPServer(final DtoServer server) {
		MainActivity base = getContent().getBaseView();
		LayoutInflater factory = LayoutInflater.from(base);
		final View dialogView = factory.inflate(R.layout.upnp_browse_dialog, null);
		
		AlertDialog.Builder alert = new AlertDialog.Builder(base);
		alert.setView(dialogView);
		
		dialog = alert.create();
		
		Button okBtn = (Button) dialogView.findViewById(R.id.upnp_browse_ok);
		Button cancelBtn = (Button) dialogView.findViewById(R.id.upnp_browse_cancel);
		
		selectedPath = (TextView) dialogView.findViewById(R.id.upnp_browse_selected_path);
		contentView = (ListView) dialogView.findViewById(R.id.upnp_browse_directory_content);
		
		folderListArrayAdapter = new UPnPFolderListArrayAdapter(base, base.getApplicationContext(), new ArrayList<UPnPFolderListArrayAdapterItem>(), contentView);
		contentView.setAdapter(folderListArrayAdapter);
		contentView.setOnItemClickListener(new FolderSelectedAction());
		
		okBtn.setOnClickListener(new OkAction());
		cancelBtn.setOnClickListener(new CancelAction());
		
		// Root is requested before the dialog shows, and the list fills in when the response
		// arrives.
		receiveDirectories(new DtoDirectoryInfo("root", "0", true, null)); // start at root
		dialog.show();
	}
	
	private boolean isDirectoryBrowsingAvailable() {
		return this.contentDirectoryService != null;
	}
	
	private void receiveDirectories(final DtoDirectoryInfo directory) {
		if (isDirectoryBrowsingAvailable()) {
			// Only the folder asked for last is drawn; loadDirectory skips any earlier one.
			requestedDirectory = directory;
			// The parser reads the raw reply relative to the folder asked for and the children are
			// sorted by their natural order. The same directory object is passed on, so
			// loadDirectory can match it against requestedDirectory.
			ContentBrowseActionCallback browseCallback = new ContentBrowseActionCallback(this.contentDirectoryService, directory, true, 0L, 50L) {
				@Override
				public void receivedRaw(String xmlData) {
					BrowsedDataParser parser = new BrowsedDataParser();
					parser.parse(xmlData, getBaseDirectory());
					lastReceivedDirectories = parser.getDirectoryList();
					Collections.sort(lastReceivedDirectories);
					loadDirectory(directory);
				}
			};
			browseCallback.executeCallback(app.getUpnpService().getControlPoint());
		}
		
	}
	
	private void loadDirectory(final DtoDirectoryInfo directory) {
		if (isDirectoryBrowsingAvailable()) {
			final MainActivity base = getContent().getBaseView();
			base.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// A folder asked for after this one is drawn by its own response instead.
					if (directory != requestedDirectory) {
						return;
					}
					// The path grows only when the requested id is among the entries now listed,
					// as in a step into a shown folder; the first root request finds an empty list
					// and leaves the path empty.
					UPnPFolderListArrayAdapterItem item = folderListArrayAdapter.getItem(directory.getId());
					if (item != null) {
						DtoDirectoryInfo info = item.getDirectoryInfo();
						directoryPath.add(info);
					}
					updateSelectedPath();
					
					Log.i(LOG_TAG, directory.getId() + " has directories ...");
					folderListArrayAdapter.clear();
					// The up entry carries CD_UP_ID, which FolderSelectedAction checks; it is left
					// out at root, where there is nothing to pop.
					if (!isRoot()) {
						DtoDirectoryInfo up = new DtoDirectoryInfo(".../", CD_UP_ID, false, directory);
						folderListArrayAdapter.add(new UPnPFolderListArrayAdapterItem(up, folderListArrayAdapter, base));
					}
					for (DtoDirectoryInfo dirInfo : lastReceivedDirectories) {
						folderListArrayAdapter.add(new UPnPFolderListArrayAdapterItem(dirInfo, folderListArrayAdapter, base));
					}
					folderListArrayAdapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	private class CancelAction implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			dialog.cancel();
		}
	}
	
	private class OkAction implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// More than one entry means the shown folder has subfolders: two or more folders at
			// root, or the up entry plus at least one folder elsewhere. The notice does not stop
			// the save below.
			if (folderListArrayAdapter.getCount() > 1) {
				ConfirmDialog.openConfirmDialog(getContent().getBaseView(), Messages.getString(R.string.server_detail_info_has_subfolders), null, false, null);
			}
			// The displayed text, such as "Music/Rock/", is what gets stored.
			String path = selectedPath.getText().toString();
			getServer().setPathToAllSongs(path);
			dbUtility.getServerDao().save(getServer());
			dialog.cancel();
			if (getCallback() != null) {
				getCallback().onConfigured(getServer());
			}
		}
	}
	
	private class FolderSelectedAction implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			UPnPFolderListArrayAdapterItem item = folderListArrayAdapter.getItem(position);
			// An entry with the up id pops the path; any other entry opens that folder.
			if (item.getId().equals(CD_UP_ID)) {
				cdUp();
			} else {
				receiveDirectories(item.getDirectoryInfo());
			}
		}
	}
	
	/**
	 * Each title gets a trailing slash: the path [Music, Rock] gives "Music/Rock/", and an empty
	 * path gives an empty string.
	 */
	private void updateSelectedPath() {
		StringBuilder sb = new StringBuilder();
		for (DtoDirectoryInfo dirInfo : this.directoryPath) {
			sb.append(dirInfo.getTitle()).append("/");
		}
		selectedPath.setText(sb.toString());
	}
	
	private void cdUp() {
		// The up entry appears only off root, so the path holds at least one element here. The
		// step is removed at once, and the list redraws when the parent's response arrives.
		this.directoryPath.remove(this.directoryPath.size() - 1);
		if (isRoot()) {
			// An emptied path means the parent is root, which is requested as a new root object
			// with id "0".
			receiveDirectories(new DtoDirectoryInfo("root", "0", true, null));
		} else {
			DtoDirectoryInfo lastElement = directoryPath.get(this.directoryPath.size() - 1);
			receiveDirectories(lastElement);
		}
	}
	
	private boolean isRoot() {
		return directoryPath.isEmpty();
	}
	
}
