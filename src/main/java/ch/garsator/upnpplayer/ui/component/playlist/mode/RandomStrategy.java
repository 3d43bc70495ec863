/*
 * Strategy for random mode in the playlist browser. A long press on a browse entry starts random
 * play over the filter of the element that entry leads to, while a plain click only navigates and
 * stops before song-level views. Picking a song replaces the whole play queue with that one song.
 * Membership queries answer false and button actions do nothing, so this mode keeps no list of its
 * own. The player and playlist context come from the application instance once, in the
 * constructor, and are reused by the click handlers.
 */
package ch.garsator.upnpplayer.ui.component.playlist.mode;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.context.player.Player;
import ch.garsator.upnpplayer.context.playlist.PlaylistContext;
import ch.garsator.upnpplayer.context.playlist.SelectFilter;
import ch.garsator.upnpplayer.context.playlist.ServerSelectionMode;
import ch.garsator.upnpplayer.context.playlist.SongSelectionMode;
import ch.garsator.upnpplayer.context.playlist.filterpath.DBBasedFilterPathElement;
import ch.garsator.upnpplayer.context.playlist.filterpath.FilterPathElement;
import ch.garsator.upnpplayer.dto.DtoPlayList;
import ch.garsator.upnpplayer.dto.DtoServerFilter;
import ch.garsator.upnpplayer.dto.DtoSong;
import ch.garsator.upnpplayer.ui.component.playlist.ButtonActions;
import ch.garsator.upnpplayer.ui.component.playlist.ModeManager;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class RandomStrategy extends AbstractModeStrategy {
    private Player player;
    private PlaylistContext playlistContext;

    public RandomStrategy(ActionExecutedListener executionListener,
                          ModeManager modeMgr) {
        super(executionListener, modeMgr);
        this.player = GarsatorUPnPPlayerApplication.getInstance().getPlayer();
        this.playlistContext = GarsatorUPnPPlayerApplication.getInstance().getPlaylistContext();
    }

    @Override
    public SongSelectionMode getSelectionMode() {
        return SongSelectionMode.RANDOM;
    }

    @Override
    public EnumSet<ButtonActions> handledActions() {
        // No button actions belong to this mode, so an empty set is returned.
        return EnumSet.noneOf(ButtonActions.class);
    }

    @Override
    public void selectByFilter(SelectFilter selectFilter) {
    }

    @Override
    public void selectSong(long songId, DtoPlayList playList) {
        // Handle Selection
        DtoSong selectSong = getDbUtility().getSongDao().selectById(songId);
        // The playList argument is ignored; the queue becomes a one-element list holding just the
        // looked-up song, dropping whatever was queued before.
        List<DtoSong> playDirectly = new ArrayList<DtoSong>();
        playDirectly.add(selectSong);
        this.player.replacePlayQueue(playDirectly);
    }

    @Override
    public boolean isInList(long songId) {
        // Returns false for every id, so no song is ever reported as already listed in this mode.
        return false;
    }

    @Override
    public boolean hasAlbumSongsInList(String album, long serverId) {
        return false;
    }

    @Override
    public boolean hasServerFilterSongsInList(DtoServerFilter serverFilter) {
        return false;
    }

    @Override
    public boolean hasArtistSongsInList(String artist, long serverId) {
        return false;
    }

    @Override
    public void executeAddAction(Activity baseActivity){
        // Not handled
    }

    @Override
    public void executePlayAction(Activity baseActivity){
        // Not handled
    }


    @Override
    public void executeClearAction(Activity baseActivity){
        // Actually not handled.
    }

    @Override
    public boolean onItemLongClick(FilterPathElement currentFilterPathElement, AdapterView<?> parent, View view, int position, long id) {
        Toast.makeText(
                this.getModeMgr().getBaseView(),
                "Random play is starting...",
                Toast.LENGTH_SHORT).show();

        // The cast requires the current element to be DB based; any other FilterPathElement type
        // makes this throw ClassCastException.
        DBBasedFilterPathElement filterPathElement = (DBBasedFilterPathElement) currentFilterPathElement;

        // The filter comes from the element the pressed row leads to, so random play covers what
        // opening that row would have shown, not the current level.
        DBBasedFilterPathElement evaluatedNextElement = filterPathElement.getNextPathElement(position);
        player.playRandom(evaluatedNextElement.getSelectFilter());
        return true;
    }

    @Override
    public FilterPathElement onClickOnEntry(FilterPathElement currentFilterPathElement, AdapterView<?> parent, View view, int position, long id) {
        // ALL is switched to ALBUM before delegating, so navigation runs under album server
        // selection; any other mode is left untouched.
        if (playlistContext.getServerSelectionMode() == ServerSelectionMode.ALL) {
            playlistContext.setServerSelectionMode(ServerSelectionMode.ALBUM);
        }
        DBBasedFilterPathElement evaluatedNextElement =  (DBBasedFilterPathElement) super.onClickOnEntry(currentFilterPathElement, parent, view, position, id);
        // An element whose display mode is a song item mode is replaced by null, so a click here
        // never hands back a song list view.
        if (DBBasedFilterPathElement.SONG_ITEM_MODES.contains(evaluatedNextElement.getDisplayMode())) {
            evaluatedNextElement = null;
        }

        return evaluatedNextElement;
    }

    @Override
    public boolean allowSongSelection(){
        return false;
    }

    @Override
    public void executeEditAction(Activity baseActivity) {
        // Nothing to do.
    }
    @Override
    public void executeDownloadAction(Activity baseActivity) {
        // Nothing to do.
    }

}
