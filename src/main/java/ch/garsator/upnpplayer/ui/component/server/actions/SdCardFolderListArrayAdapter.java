/*
 * Adapter for local directory rows keyed by absolute path; the rows use the folder item layout of
 * the UPnP browse dialog.
 */
package ch.garsator.upnpplayer.ui.component.server.actions;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;

import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.ui.framework.list.GarsatorArrayAdapter;

import java.util.List;

public class SdCardFolderListArrayAdapter extends GarsatorArrayAdapter<String, SdCardFolderListArrayAdapterItem> {

	public SdCardFolderListArrayAdapter(Activity parent, Context context,
			List<SdCardFolderListArrayAdapterItem> objects, ListView origin) {
		super(parent, context, objects, origin);
	}

	@Override
	public int getListItemResourceId() {
		return R.layout.upnp_browse_dialog_folder_item;
	}
	
}
