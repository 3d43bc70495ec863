/*
 * List adapter for the player's queue rows, keyed by Long song ids, that only supplies the row
 * layout to the shared array-adapter base.
 */
package ch.garsator.upnpplayer.ui.component.player;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;

import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.ui.framework.list.GarsatorArrayAdapter;

import java.util.List;

public class PlayerSongListArrayAdapter extends GarsatorArrayAdapter<Long, PlayerSongListArrayAdapterItem> {

    public PlayerSongListArrayAdapter(Activity parent, Context context, List<PlayerSongListArrayAdapterItem> items,
            ListView visibleListView) {
        super(parent, context, items, visibleListView);
    }

    @Override
    public int getListItemResourceId() {
        return R.layout.playlist_songlist_item;
    }

}
