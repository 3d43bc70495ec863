/*
 * Direct-play mode: selecting a song at once replaces the player's queue with that single song,
 * and this mode keeps no state of its own. It handles no button actions and never reports an entry
 * as being in a list, so nothing is highlighted. Selecting by filter does nothing, and the add,
 * play, clear, edit and download hooks are empty.
 */
package ch.garsator.upnpplayer.ui.component.playlist.mode;

import android.app.Activity;

import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.context.player.Player;
import ch.garsator.upnpplayer.context.playlist.SelectFilter;
import ch.garsator.upnpplayer.context.playlist.SongSelectionMode;
import ch.garsator.upnpplayer.dto.DtoPlayList;
import ch.garsator.upnpplayer.dto.DtoServerFilter;
import ch.garsator.upnpplayer.dto.DtoSong;
import ch.garsator.upnpplayer.ui.component.playlist.ButtonActions;
import ch.garsator.upnpplayer.ui.component.playlist.ModeManager;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class DirectplayStrategy extends AbstractModeStrategy {

	Player player = GarsatorUPnPPlayerApplication.getInstance().getPlayer();
	
	public DirectplayStrategy(ActionExecutedListener executionListener, ModeManager modeMgr) {
		super(executionListener, modeMgr);
	}

	@Override
	public SongSelectionMode getSelectionMode() {
		return SongSelectionMode.DIRECT_PLAY;
	}

	@Override
	public EnumSet<ButtonActions> handledActions() {
		// An empty set, so none of the button actions apply in this mode.
		return EnumSet.noneOf(ButtonActions.class);
	}

	@Override
	public void selectSong(long id, DtoPlayList selectedPlaylist) {
		// The playlist argument is ignored. The song is looked up by id and becomes the only entry
		// of a new queue, so selecting song 7 leaves the queue holding just song 7.
		DtoSong dto = getDbUtility().getSongDao().selectById(id);
		List<DtoSong> playDirectly = new ArrayList<DtoSong>();
		playDirectly.add(dto);
		player.replacePlayQueue(playDirectly);
	}

	@Override
	public void selectByFilter(SelectFilter actualSelectFilter) {
		// nothing to do here
	}

	@Override
	public boolean isInList(long id) {
		// Nothing is highlighted here because no list is being built.
		return false;
	}

	@Override
	public boolean hasArtistSongsInList(String selectedArtist, long selectedServerId) {
		return false;
	}

	@Override
	public boolean hasAlbumSongsInList(String selectedAlbum, long selectedServerId) {
		return false;
	}

	@Override
	public boolean hasServerFilterSongsInList(DtoServerFilter serverFilter) {
		return false;
	}

	@Override
	public void executeAddAction(Activity baseActivity) { }

	@Override
	public void executePlayAction(Activity baseActivity) {}

	@Override
	public void executeClearAction(Activity baseActivity) {}

	@Override
	public void executeEditAction(Activity baseActivity) {}

	@Override
	public void executeDownloadAction(Activity baseActivity) {}

}
