/*
 * Shows one local directory as a row, keyed by its absolute path, with only the last name element
 * as its title. The isUp flag is kept for the code that handles clicks; fill does not read it.
 */
package ch.garsator.upnpplayer.ui.component.server.actions;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.ui.framework.list.GarsatorArrayAdapter;
import ch.garsator.upnpplayer.ui.framework.list.GarsatorArrayAdapterItem;

import java.io.File;

public class SdCardFolderListArrayAdapterItem extends GarsatorArrayAdapterItem<String, SdCardFolderListArrayAdapterItem> {

	private File directory;
	private boolean isUp; 
	
	public SdCardFolderListArrayAdapterItem(File directory, GarsatorArrayAdapter<String, SdCardFolderListArrayAdapterItem> arrayAdapter, Context context, boolean isUp) {
		super(arrayAdapter, directory.getAbsolutePath());
		this.directory = directory;
		this.isUp = isUp;
	}

	@Override
	public boolean fill(View view) {
		TextView title = (TextView) view.findViewById(R.id.upnp_browse_dialog_folder_item_title);
		// File.getName returns an empty string for a root such as "/", so such a row shows no
		// title.
		title.setText(directory.getName());
		return true;
	}

	public File getDirectoryInfo() {
		return this.directory;
	}
	
	public boolean isUp() {
		return this.isUp;
	}
}
