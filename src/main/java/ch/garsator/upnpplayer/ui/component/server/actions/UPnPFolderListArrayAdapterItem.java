/*
 * Shows one UPnP folder as a row with the folder's title and keeps the DtoDirectoryInfo it came
 * from. The directory id is the row's key. ConfigureUPnPServerAction uses that key to find the
 * entry for a requested folder and to spot the up entry by CD_UP_ID.
 */
package ch.garsator.upnpplayer.ui.component.server.actions;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.dto.DtoDirectoryInfo;
import ch.garsator.upnpplayer.ui.framework.list.GarsatorArrayAdapter;
import ch.garsator.upnpplayer.ui.framework.list.GarsatorArrayAdapterItem;

public class UPnPFolderListArrayAdapterItem extends GarsatorArrayAdapterItem<String, UPnPFolderListArrayAdapterItem> {

	private DtoDirectoryInfo directory;
	
	public UPnPFolderListArrayAdapterItem(DtoDirectoryInfo directory, GarsatorArrayAdapter<String, UPnPFolderListArrayAdapterItem> arrayAdapter, Context context) {
		super(arrayAdapter, directory.getId());
		this.directory = directory;
	}

	@Override
	public boolean fill(View view) {
		TextView title = (TextView) view.findViewById(R.id.upnp_browse_dialog_folder_item_title);
		title.setText(directory.getTitle());
		return true;
	}

	public DtoDirectoryInfo getDirectoryInfo() {
		return this.directory;
	}
	
}
