/*
 * Play-queue mode: the player's queue is itself the list being built. Selections toggle or append
 * songs in the queue, and every highlighting check scans the current queue instead of a cache. Add
 * opens the edit dialog in create mode to save the queue as a new playlist, and edit opens it on
 * the queue. Clear empties the queue after confirmation, download sends the queued songs on, and
 * play is not a handled action.
 */
package ch.garsator.upnpplayer.ui.component.playlist.mode;

import android.app.Activity;
import android.database.Cursor;

import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.Messages;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.context.player.Player;
import ch.garsator.upnpplayer.context.playlist.SelectFilter;
import ch.garsator.upnpplayer.context.playlist.SongSelectionMode;
import ch.garsator.upnpplayer.db.dao.SongDao;
import ch.garsator.upnpplayer.dto.DtoPlayList;
import ch.garsator.upnpplayer.dto.DtoServerFilter;
import ch.garsator.upnpplayer.dto.DtoSong;
import ch.garsator.upnpplayer.ui.component.playlist.ButtonActions;
import ch.garsator.upnpplayer.ui.component.playlist.ModeManager;
import ch.garsator.upnpplayer.ui.component.playlist.mode.playlistactions.EditPlaylistAction;
import ch.garsator.upnpplayer.ui.component.playlist.mode.playlistactions.EditPlaylistActionListener;
import ch.garsator.upnpplayer.ui.widgets.ConfirmDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

public class PlayqueueStrategy extends AbstractModeStrategy {

	private Player player = GarsatorUPnPPlayerApplication.getInstance().getPlayer();
	
	public PlayqueueStrategy(ActionExecutedListener executionListener, ModeManager modeMgr) {
		super(executionListener, modeMgr);
	}

	@Override
	public SongSelectionMode getSelectionMode() {
		return SongSelectionMode.PLAYQUEUE;
	}

	@Override
	public EnumSet<ButtonActions> handledActions() {
		// PLAY is left out because the queue is already what is playing.
		return EnumSet.of(ButtonActions.ADD, ButtonActions.CLEAR, ButtonActions.DOWNLOAD, ButtonActions.EDIT);
	}

	@Override
	public void selectSong(long id, DtoPlayList selectedPlaylist) {
		DtoSong dto = getDbUtility().getSongDao().selectById(id);
		Player player = GarsatorUPnPPlayerApplication.getInstance().getPlayer();
		List<DtoSong> inQueue = player.getSongsInPlayQueue();
		// Membership is decided by the queue list's contains, and so by DtoSong equality: a song
		// already queued is removed, and any other song is appended.
		if(inQueue.contains(dto)) 
			player.removeFromPlayQueue(dto);
		else
			player.addToPlayQueue(dto);
	}

	@Override
	public void selectByFilter(SelectFilter actualSelectFilter) {
		SongDao songDao = getDbUtility().getSongDao();
		Cursor cursor = songDao.getCursorSongSelectByServerIdAndArtistAndAlbum(actualSelectFilter);
		List<DtoSong> dtos = getDbUtility().getSongDao().getDtoFiller().fill(cursor);
		// All matching songs are appended in one call, with no check against what is already
		// queued.
		player.addToPlayQueue(dtos);
	}

	@Override
	public boolean isInList(long id) {
		// Each call loads the song from the database and scans the queue, so the cost grows with
		// the queue's length.
		DtoSong dto = getDbUtility().getSongDao().selectById(id);
		List<DtoSong> inQueue = player.getSongsInPlayQueue();
		return inQueue.contains(dto);
	}

	@Override
	public boolean hasServerFilterSongsInList(DtoServerFilter serverFilter) {
		boolean result = false;
		
		// convert stringarray to list (now the .contains method is available)
		List<String> filteredGenresInApp = Arrays.asList(serverFilter.getFilterlistArr());

		//first check here in the app list is the actual server filter marked as filtered  
		for (DtoSong song : player.getSongsInPlayQueue()) {
			// Only queued songs from the filter's server count. The rule is the same as in
			// playlist mode: an exclude list highlights when a song's genre is not in the list, an
			// include list when it is.
			if(song.getServerId()==serverFilter.getServerid()) {
				if (serverFilter.getExcludeIncludeBool() && !filteredGenresInApp.contains(song.getGenre())) {
					result = true;
					break;
				} else if (!serverFilter.getExcludeIncludeBool() && filteredGenresInApp.contains(song.getGenre())) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	@Override
	public boolean hasArtistSongsInList(String selectedArtist, long selectedServerId) {
		for (DtoSong inQueue : player.getSongsInPlayQueue()) {
			// The artist is compared with equals on the queued song's value, case-sensitively, and
			// the method returns at the first match.
			if (inQueue.getServerId() == selectedServerId && inQueue.getArtist().equals(selectedArtist)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean hasAlbumSongsInList(String selectedAlbum, long selectedServerId) {
		for (DtoSong inQueue : player.getSongsInPlayQueue()) {
			if (inQueue.getServerId() == selectedServerId && inQueue.getAlbum().equals(selectedAlbum)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void executeAddAction(Activity baseActivity) {
		DtoPlayList newPlaylist = new DtoPlayList();
		EditPlaylistActionListener listener = new EditPlaylistActionListener() {
			@Override
			public void listEdited(DtoPlayList editedPlaylist) {
				// Saving the queue as a playlist is reported through editActionExecuted, not
				// addActionExecuted.
				getExecutionListener().editActionExecuted(editedPlaylist);
			}
		};
		new EditPlaylistAction(listener, EditPlaylistAction.DialogMode.CREATE_PLAYLIST).execute(baseActivity, newPlaylist, player.getSongsInPlayQueue());		
	}

	@Override
	public void executeEditAction(Activity baseActivity) {
		// No listener and no playlist are passed in edit-queue mode, so nothing is reported back
		// to the ActionExecutedListener.
		new EditPlaylistAction(null, EditPlaylistAction.DialogMode.EDIT_PLAYQUEUE).execute(baseActivity, null, player.getSongsInPlayQueue());		
	}

	@Override
	public void executePlayAction(Activity baseActivity) {	
		// already playing the playqueue
	}

	@Override
	public void executeClearAction(Activity baseActivity) {
		ConfirmDialog.openConfirmDialog(baseActivity, Messages.getString(R.string.confirm_dilaog_clear_playqueue), new Runnable() {
			@Override
			public void run() {
				// Clearing replaces the queue with an empty list, and the listener is told only
				// after the user confirms.
				player.replacePlayQueue(new ArrayList<DtoSong>());
				getExecutionListener().clearActionExecuted();
			}
		});		
	}

	/**
	 *  {@inheritDoc}
	 */
	@Override
	public void executeDownloadAction(Activity baseActivity) {
		List<DtoSong> selectedSongs = player.getSongsInPlayQueue();
		// An empty or null queue starts no download.
		if(selectedSongs!=null && !selectedSongs.isEmpty()) {
			getDownloadContext().downloadSongs(selectedSongs, null);
		}		
	}
}
