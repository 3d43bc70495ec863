/*
 * Binds cursor rows to playlist list items, putting one named column into the title and
 * highlighting rows whose songs are already in the playlist. For each row, bindView uses the
 * filter path's display mode to choose which IsSongInPlaylist query to run, whether to show an
 * artist and album info line, and which vertical padding to use. getView alternates row
 * backgrounds by position. destroy closes the cursor.
 */
package ch.garsator.upnpplayer.ui.component.playlist;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.context.playlist.DisplayMode;
import ch.garsator.upnpplayer.context.playlist.filterpath.DBBasedFilterPathElement;
import ch.garsator.upnpplayer.db.DbUtility;
import ch.garsator.upnpplayer.db.dao.SongDao;
import ch.garsator.upnpplayer.dto.DtoServerFilter;
import ch.garsator.upnpplayer.dto.DtoSong;

public class ItemListCursorAdapter extends SimpleCursorAdapter {

    /**
     * Supplied by the caller and queried on every bind to decide whether a row is highlighted.
     */
    private IsSongInPlaylist isSongInPlaylistListChecker;
    /**
     * Its display mode and its select filter's server id are read each time a row is bound.
     */
    private DBBasedFilterPathElement filterPath;

    private DbUtility dbUtility = GarsatorUPnPPlayerApplication.getInstance().getDbUtility();

    private int unselectedTextColor;
    private int selectedTextColor;

    public ItemListCursorAdapter(Context context, Cursor c, String colName, IsSongInPlaylist isSongInPlaylistListChecker,
            DBBasedFilterPathElement filterPath) {
        // Maps the single column colName onto the title TextView of the playlist_songlist_item
        // layout.
        super(context, R.layout.playlist_songlist_item, c, new String[] { colName },
                new int[] { R.id.playlist_songlist_item_title });
        this.filterPath = filterPath;
        this.isSongInPlaylistListChecker = isSongInPlaylistListChecker;

        // Both colors are resolved once here, not on every bind.
        selectedTextColor = context.getResources().getColor(R.color.selected_entry);
        unselectedTextColor = context.getResources().getColor(R.color.text_default);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The superclass fills the title from colName first; the code below only changes
        // visibility, padding, the info text and colors.
        super.bindView(view, context, cursor);
        boolean highlight = false;

        TextView titleText = (TextView) view.findViewById(R.id.playlist_songlist_item_title);
        TextView infoText = (TextView) view.findViewById(R.id.playlist_songlist_item_info);
        // Rows are recycled, so the info line is hidden by default and only the song modes show it
        // again.
        infoText.setVisibility(View.GONE);

        // Left and right padding are kept, and some modes change only the top and bottom.
        int titlePadLeft = titleText.getPaddingLeft();
        int titlePadRight = titleText.getPaddingRight();

        DisplayMode displayMode = filterPath.getDisplayMode();
        switch (displayMode) {

            case FILTER_LIST:
                // In FILTER_LIST mode the current row is read as a server filter.
                DtoServerFilter dto = dbUtility.getServerFilterDao().getCurrentInstance(cursor);

                highlight = isSongInPlaylistListChecker.hasServerFilterSongsInList(dto);
                titleText.setPadding(titlePadLeft, 5, titlePadRight, 5);

                infoText.setVisibility(View.GONE);
                break;
            case SERVER_BY_ALBUM:
            case ARTIST_BY_ALBUM:
                // The album name comes from the ALBUM column, and the playlist check is limited to
                // the server id of the path's select filter.
                int albumIdx = cursor.getColumnIndex(SongDao.Column.ALBUM.getName());
                String album = cursor.getString(albumIdx);
                highlight = isSongInPlaylistListChecker.hasAlbumSongsInPlayList(album, filterPath.getSelectFilter()
                        .getServerId());

                break;
            case SERVER_BY_ARTIST:
                int artistIdx = cursor.getColumnIndex(SongDao.Column.ARTIST.getName());
                String artist = cursor.getString(artistIdx);
                highlight = isSongInPlaylistListChecker.hasArtistSongsInPlayList(artist, filterPath.getSelectFilter()
                        .getServerId());
                titleText.setPadding(titlePadLeft, 3, titlePadRight, 3);
                break;
            case SERVER_BY_SONG:
            case ARTIST_BY_SONG:
            case SONG:
                infoText.setVisibility(View.VISIBLE);
                // If any step throws, the info line shows "..." and highlight stays false unless
                // the playlist check had already succeeded.
                try {
                    DtoSong song = dbUtility.getSongDao().getCurrentInstance(cursor);
                    highlight = isSongInPlaylistListChecker.isInPlayList(song.getId());
                    String infoTextStr = song.getArtistAlbumLine();
                    infoText.setText(infoTextStr);
                } catch (Exception e) {
                    infoText.setText("...");
                }

                break;
        }

        // Both colors are set on every bind, because a recycled view would otherwise keep the
        // previous row's color.
        if (highlight) {
            titleText.setTextColor(selectedTextColor);
            infoText.setTextColor(selectedTextColor);
        } else {
            titleText.setTextColor(unselectedTextColor);
            infoText.setTextColor(unselectedTextColor);
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass creates or reuses the row view and calls bindView on it.
        View reusableView = super.getView(position, convertView, parent);

        // Positions 0 and 2 get the even selector, and 1 and 3 the uneven one.
        if (position % 2 == 0) {
            reusableView.setBackgroundResource(R.drawable.listitem_even_selector);
        } else {
            reusableView.setBackgroundResource(R.drawable.listitem_uneven_selector);
        }

        return reusableView;
    }

    /**
     * Closes only a cursor that exists and is still open, so a second call does nothing.
     */
    public void destroy() {
        if (getCursor() != null && !getCursor().isClosed()) {
            getCursor().close();
        }
    }

}
