/*
 * Adapter for the edit dialog's song rows, keyed by Long song ids and drawn with the shared
 * playlist song row layout.
 */
package ch.garsator.upnpplayer.ui.component.playlist.mode.playlistactions;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;

import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.ui.framework.list.GarsatorArrayAdapter;

import java.util.List;

public class EditDialogPlaylistArrayAdapter extends GarsatorArrayAdapter<Long, EditDialogPlaylistArrayAdapterItem>{

    public EditDialogPlaylistArrayAdapter(Activity baseActivity, Context applicationContext,
                                          List<EditDialogPlaylistArrayAdapterItem> itemList, ListView listView) {
        super(baseActivity, applicationContext, itemList, listView);
    }

    @Override
    public int getListItemResourceId() {
        // The item's fill looks up its title and info views inside this layout.
        return R.layout.playlist_songlist_item;
    }
}
