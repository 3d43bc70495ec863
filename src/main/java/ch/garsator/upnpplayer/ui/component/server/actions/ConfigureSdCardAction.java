/*
 * Lets the user pick music folders on external storage for a server and saves them as its
 * comma-separated folder list. A click makes sure the server is stored, then opens a dialog
 * listing the subfolders of the current folder, starting at the storage root. Picking a folder or
 * the up entry reloads the list, and Add appends the shown relative path to an editable field. OK
 * writes that field to the stored server and reports it to the callback; Cancel reports the server
 * unchanged.
 */
package ch.garsator.upnpplayer.ui.component.server.actions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.dto.DtoServer;
import ch.garsator.upnpplayer.ui.activity.MainActivity;
import ch.garsator.upnpplayer.ui.component.server.ServerDetail;
import ch.garsator.upnpplayer.ui.framework.AbstractContent;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConfigureSdCardAction extends AbstractConfigureAction {

	private File sdCard;
	private SdCardFolderListArrayAdapter folderListArrayAdapter;
	private TextView actualPath;
	private EditText musicFolders;
	private ListView contentView;
	private Dialog dialog;

	public ConfigureSdCardAction(AbstractContent<?> content, DtoServer server,
			ServerDetail.ConfigureCallback callback) {
		super(content, server, callback);
		sdCard = Environment.getExternalStorageDirectory();
	}

	public void onClick(View v) {
		// When a stored copy exists it replaces the in-memory server, so the dialog starts from
		// the saved folder list.
		DtoServer serverDbDto = dbUtility.getServerDao().selectByUpnpId(getServer().getUpnpId());
		// if it is not persisted we do.
		if (serverDbDto == null) {
			dbUtility.getServerDao().save(getServer());
		} else {
			setServer(serverDbDto);
		}
		configureSdCard(getServer());
	}

	/**
	 * Sets the widget fields that the inner listeners read, so it must run before any of them can
	 * fire.
	 */
	private void configureSdCard(DtoServer server) {
		// Open Sd card dialog
		MainActivity base = getContent().getBaseView();
		View dialogView = LayoutInflater.from(base).inflate(R.layout.sdcard_browse_dialog, null);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(base);
		dialogBuilder.setView(dialogView);
		dialog = dialogBuilder.create();
		Button okBtn = (Button) dialogView.findViewById(R.id.sdcard_browse_ok);
		Button cancelBtn = (Button) dialogView.findViewById(R.id.sdcard_browse_cancel);
		Button addBtn = (Button) dialogView.findViewById(R.id.sdcard_browse_add);
		Button upBtn = (Button) dialogView.findViewById(R.id.sdcard_browse_upfolder);
		actualPath = (TextView) dialogView.findViewById(R.id.sdcard_browse_actual_path);
		musicFolders = (EditText) dialogView.findViewById(R.id.sdcard_browse_edit_path);
		musicFolders.setText(server.getPathToAllSongs());
		okBtn.setOnClickListener(new OkAction());
		cancelBtn.setOnClickListener(new CancelAction());
		addBtn.setOnClickListener(new AddPathAction());
		upBtn.setOnClickListener(new UpFolderAction());
		contentView = (ListView) dialogView.findViewById(R.id.sdcard_browse_directory_content);

		// Set data
		folderListArrayAdapter = new SdCardFolderListArrayAdapter(base, base.getApplicationContext(),
				new ArrayList<SdCardFolderListArrayAdapterItem>(), contentView);
		contentView.setAdapter(folderListArrayAdapter);
		contentView.setOnItemClickListener(new FolderSelectedAction());

		loadDirectories(sdCard);
		dialog.show();
	}

	private void loadDirectories(final File folder) {
		FilenameFilter noMedia = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return ".nomedia".equals(filename);
			}
		};

		final List<File> subDirs = new ArrayList<File>();
		// listFiles gives null for a folder that cannot be read, such as unmounted storage; it
		// then lists as empty.
		final File[] files = folder.listFiles();
		// A subfolder is listed unless it holds a .nomedia file; one whose contents cannot be read
		// yields null and is still listed.
		for (File f : files == null ? new File[0] : files) {
			if (f.isDirectory()) {
				final File[] noMediaFiles = f.listFiles(noMedia);
				if (noMediaFiles == null || noMediaFiles.length == 0) {
					subDirs.add(f);
				}
			}
		}
		Collections.sort(subDirs);

		final MainActivity base = getContent().getBaseView();
		// The scan runs on the calling thread; only the adapter and the path label are changed on
		// the UI thread.
		base.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				folderListArrayAdapter.clear();
				// Below the root an up entry comes first; its file is the folder's parent joined
				// with "..", so its own parent, which the click handlers load, is the folder's
				// parent: for root/Music the entry is root/.. and choosing it loads the root.
				if (!folder.equals(sdCard)) {
					// Add back
					File up = new File(folder.getParentFile(), "..");
					folderListArrayAdapter.add(new SdCardFolderListArrayAdapterItem(up, folderListArrayAdapter,
							base, true));
					actualPath.setText(buildTextPath(folder));
				} else {
					actualPath.setText("");
				}
				for (File f : subDirs) {
					folderListArrayAdapter.add(new SdCardFolderListArrayAdapterItem(f, folderListArrayAdapter,
							base, false));
				}
				folderListArrayAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Walks up to the storage root, prepending each name, so root/Music/Rock gives "/Music/Rock";
	 * the folder must lie under the root, since the loop ends only on reaching it.
	 */
	private String buildTextPath(File folder) {
		String path = "";
		File walkerPath = folder;
		while (!walkerPath.equals(sdCard)) {
			path = "/" + walkerPath.getName() + path;
			walkerPath = walkerPath.getParentFile();
		}
		return path;
	}

	private class FolderSelectedAction implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			SdCardFolderListArrayAdapterItem item = folderListArrayAdapter
					.getItem(position);
			if (item.isUp()) {
				loadDirectories(item.getDirectoryInfo().getParentFile());
			} else {
				loadDirectories(item.getDirectoryInfo());
			}
		}
	}

	private class AddPathAction implements View.OnClickListener {

		public void onClick(View v) {
			String newPath = (String) actualPath.getText();
			// An empty label means the root is shown and nothing is added; otherwise the leading
			// slash is dropped, so a field "Pop" with label "/Music/Rock" becomes
			// "Pop,Music/Rock".
			if (newPath.length() != 0) {
				String currentMusicFolders = musicFolders.getText().toString();
				if (currentMusicFolders.length() == 0) {
					musicFolders.setText(newPath.substring(1));
				} else {
					musicFolders.setText(currentMusicFolders + "," + newPath.substring(1));
				}
			}
		}
	}

	private class UpFolderAction implements View.OnClickListener {
		public void onClick(View v) {
			// Only the first row can be the up entry, so at the root this click does nothing.
			SdCardFolderListArrayAdapterItem item = folderListArrayAdapter
					.getItem(0);
			if (item.isUp()) {
				loadDirectories(item.getDirectoryInfo().getParentFile());
			}
		}
	}

	private class CancelAction implements View.OnClickListener {
		public void onClick(View v) {
			if (dialog != null) {
				dialog.cancel();
			}
			if (getCallback() != null) {
				getCallback().onCancel(getServer());
			}
		}
	}

	private class OkAction implements View.OnClickListener {
		public void onClick(View v) {
			// Reloads the stored server, which onClick saved if it was new, and stores the edited
			// field as its folder list.
			DtoServer serverLoaded = dbUtility.getServerDao().selectByUpnpId(
					getServer().getUpnpId());
			serverLoaded.setPathToAllSongs(musicFolders.getText().toString());
			dbUtility.getServerDao().save(serverLoaded);
			if (dialog != null) {
				dialog.cancel();
			}
			if (getCallback() != null) {
				// The callback receives serverLoaded, which holds the edited folder list.
				getCallback().onConfigured(serverLoaded);
			}
		}
	}
}
