/*
 * List adapter for server items with String ids, drawn with the server_list_item layout. New items
 * are added and the list re-sorted so the local storage server comes first and the rest follow by
 * title ignoring case, while items already present by id are updated in place.
 */
package ch.garsator.upnpplayer.ui.component.server;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;

import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.dto.ServerType;
import ch.garsator.upnpplayer.ui.framework.list.GarsatorArrayAdapter;

import java.util.Comparator;
import java.util.List;

public class ServerArrayAdapter extends GarsatorArrayAdapter<String, ServerItem>
{
    public ServerArrayAdapter(Activity parentActivity, Context context, List<ServerItem> listItems, ListView listView)
    {
        super(parentActivity, context, listItems, listView);
    }

    @Override
    public int getListItemResourceId()
    {
        return R.layout.server_list_item;
    }

    public void sortList()
    {
        // Checks lhs first: a local storage lhs gives -1, else a local storage rhs gives 1, else
        // titles compare ignoring case, so beta sorts before Delta.
        this.sort(new Comparator<ServerItem>() {

            @Override
            public int compare(ServerItem lhs, ServerItem rhs)
            {
                // "This Device" always on first place
                return (ServerType.LOCAL_STORAGE == lhs.getServer().getServerType())
                                ? -1
                                : (ServerType.LOCAL_STORAGE == rhs.getServer().getServerType()) ? 1 :
                                    //else
                                    lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
            }
        });
    }

    public void addOrUpdate(ServerItem item)
    {
        // An existing id is updated in place without re-sorting, so a changed title keeps its
        // position.
        if (this.hasItem(item.getId()))
        {
            this.updateItem(item);
        }
        else
        {
            this.add(item);
            sortList();
        }

        // Called on both branches so the list redraws after an update as well as after an add.
        notifyDataSetChanged();
    }
}
