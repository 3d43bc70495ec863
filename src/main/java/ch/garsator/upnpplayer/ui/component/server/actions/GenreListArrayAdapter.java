/*
 * Adapter for genre rows keyed by the genre string; the rows reuse the folder item layout of the
 * UPnP browse dialog.
 */
package ch.garsator.upnpplayer.ui.component.server.actions;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;

import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.ui.framework.list.GarsatorArrayAdapter;

import java.util.List;

public class GenreListArrayAdapter extends GarsatorArrayAdapter<String, GenreListArrayAdapterItem> {

	public GenreListArrayAdapter(Activity parent, Context context,
			List<GenreListArrayAdapterItem> objects, ListView origin) {
		super(parent, context, objects, origin);
	}

	/**
	 * Shares this layout with the folder lists, so the items fill its title view.
	 */
	@Override
	public int getListItemResourceId() {
		return R.layout.upnp_browse_dialog_folder_item;
	}
	
}
