/*
 * One row of the playlist edit dialog, keyed by its song's id. On each fill it writes the song's
 * title and artist/album line, then colors both texts by asking the shared IsSelected checker
 * about the row's current adapter position.
 */
package ch.garsator.upnpplayer.ui.component.playlist.mode.playlistactions;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.dto.DtoSong;
import ch.garsator.upnpplayer.ui.framework.list.GarsatorArrayAdapter;
import ch.garsator.upnpplayer.ui.framework.list.GarsatorArrayAdapterItem;

public class EditDialogPlaylistArrayAdapterItem extends GarsatorArrayAdapterItem<Long, EditDialogPlaylistArrayAdapterItem>{
    private IsSelected selectionChecker;
    private DtoSong song;
    private int selectedTextColor;
    private int unselectedTextColor;

    public EditDialogPlaylistArrayAdapterItem(DtoSong song, GarsatorArrayAdapter<Long, EditDialogPlaylistArrayAdapterItem> adapter, Context context, IsSelected selectionChecker) {
        // The song id becomes the item's key, matching the adapter's Long key type.
        super(adapter, song.getId());
        this.song = song;
        this.selectionChecker = selectionChecker;
        // Both colors are resolved once here so fill does no resource lookups per redraw.
        this.selectedTextColor = context.getResources().getColor(R.color.blue_default);
        this.unselectedTextColor = context.getResources().getColor(R.color.text_default);
    }


    @Override
    public boolean fill(View convertView) {
        // Position is looked up on every fill rather than stored, because the dialog's up, down
        // and delete buttons move items and their positions change.
        int position = this.getArrayAdapter().getPosition(this);
        TextView title = (TextView) convertView.findViewById(R.id.playlist_songlist_item_title);
        TextView artistAlbum = (TextView) convertView.findViewById(R.id.playlist_songlist_item_info);
        title.setText(this.song.getTitle());
        artistAlbum.setText(this.song.getArtistAlbumLine());
        if (this.selectionChecker.isSelected(position)) {
            title.setTextColor(selectedTextColor);
            artistAlbum.setTextColor(selectedTextColor);
        } else {
            title.setTextColor(unselectedTextColor);
            artistAlbum.setTextColor(unselectedTextColor);
        }
        return false;
    }

    public DtoSong getSong() {

        return this.song;
    }
}
