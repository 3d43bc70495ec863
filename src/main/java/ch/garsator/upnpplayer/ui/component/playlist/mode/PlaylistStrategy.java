/*
 * Playlist mode: selecting a song adds it to, or removes it from, the chosen playlist. Each change
 * is written to the database through the playlist DAO and mirrored in in-memory lookup structures
 * that drive highlighting. onPlayListSelected clears those structures and rebuilds them from the
 * database, so it must run whenever the selected playlist changes; selectSong and selectByFilter
 * then keep them in step one song at a time. The button actions create, edit or clear a playlist
 * through dialogs, replace the player's queue with its songs, or download them, and report back
 * through the ActionExecutedListener.
 */
package ch.garsator.upnpplayer.ui.component.playlist.mode;

import android.app.Activity;
import android.database.Cursor;

import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.Messages;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.context.player.Player;
import ch.garsator.upnpplayer.context.playlist.PlaylistContext;
import ch.garsator.upnpplayer.context.playlist.SelectFilter;
import ch.garsator.upnpplayer.context.playlist.SongSelectionMode;
import ch.garsator.upnpplayer.db.DbUtility;
import ch.garsator.upnpplayer.db.dao.PlaylistDao;
import ch.garsator.upnpplayer.db.dao.SongDao;
import ch.garsator.upnpplayer.dto.DtoPlayList;
import ch.garsator.upnpplayer.dto.DtoServerFilter;
import ch.garsator.upnpplayer.dto.DtoSong;
import ch.garsator.upnpplayer.ui.component.playlist.ButtonActions;
import ch.garsator.upnpplayer.ui.component.playlist.ModeManager;
import ch.garsator.upnpplayer.ui.component.playlist.mode.playlistactions.EditPlaylistAction;
import ch.garsator.upnpplayer.ui.component.playlist.mode.playlistactions.EditPlaylistActionListener;
import ch.garsator.upnpplayer.ui.widgets.AddAction;
import ch.garsator.upnpplayer.ui.widgets.AddActionListener;
import ch.garsator.upnpplayer.ui.widgets.ConfirmDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaylistStrategy extends AbstractModeStrategy {

	// all songs in the selected playlist (complete song information is only initially loaded)
	private List<Long> actualSongsInSelectedPlayList = new ArrayList<Long>();
	// all songs in the selected playlist (needed for highlighting in the artist, album, song view)
	private Map<NameServerId, List<Long>> artistsWithSongsInPlayList = new HashMap<NameServerId, List<Long>>();
	// all songs in the selected playlist (needed for decision when an album has to be highlighted in the album view)
	private Map<NameServerId, List<Long>> albumsWithSongsInPlayList = new HashMap<NameServerId, List<Long>>();
	// all songs on all servers which are in the playlist (needed for server filter highlight)
	private Map<Long, List<SongGenre>> songsOnServer = new HashMap<Long, List<SongGenre>>();
 	
	/**
	 * constructor
	 */
	public PlaylistStrategy(ActionExecutedListener executionListener, ModeManager modeMgr) {
		super(executionListener, modeMgr);
	}

	@Override
	public SongSelectionMode getSelectionMode() {
		return SongSelectionMode.PLAYLIST;
	}

	@Override
	public EnumSet<ButtonActions> handledActions() {
		// Every value of ButtonActions, including play, which the play queue mode leaves out.
		return EnumSet.allOf(ButtonActions.class);
	}

	@Override
	public boolean isInList(long id) {
		// Answered from the cached id list rather than the database, so it is only correct after
		// onPlayListSelected has loaded the current playlist.
		return actualSongsInSelectedPlayList.contains(id);
	}

	@Override
	public boolean hasServerFilterSongsInList(DtoServerFilter serverFilter) {
		// The filter's genre list is an exclude list when getExcludeIncludeBool is true and an
		// include list otherwise, and the filter is highlighted as soon as one playlist song on
		// its server passes it. Example: exclude with [Rock] and songs of genres Rock and Jazz
		// gives true at the Jazz song, while include with [Pop] and the same songs gives false.
		boolean result = false;
		
		// convert stringarray to list (now the .contains method is available)
		List<String> filteredGenresInApp = Arrays.asList(serverFilter.getFilterlistArr());

		//first check here in the app list is the actual server filter marked as filtered 
		List<SongGenre> songsInPlaylistForServer = songsOnServer.get(serverFilter.getServerid());
		
		if(songsInPlaylistForServer!=null) { // null when no song on this server is in list
			for(SongGenre songGenre : songsInPlaylistForServer) {
				if(serverFilter.getExcludeIncludeBool() && !filteredGenresInApp.contains(songGenre.genre)) {
					// when exlude is active, and one song in the playlist is not filtered, the filter has to be highlighted
					result = true ; 
					break;
				}
				else if(!serverFilter.getExcludeIncludeBool() && filteredGenresInApp.contains(songGenre.genre)) {
					result = true ;
					break;
				}
			}
		}
		return result;
	}

	@Override
	public boolean hasArtistSongsInList(String artist, long serverId) {
		// A key exists only while at least one playlist song has that artist on that server,
		// because removals drop keys whose lists become empty. The lookup depends on
		// NameServerId's equality.
		return artistsWithSongsInPlayList.containsKey(new NameServerId(artist, serverId));
	}

	@Override
	public boolean hasAlbumSongsInList(String album, long serverId) {
		return albumsWithSongsInPlayList.containsKey(new NameServerId(album, serverId));
	}

	@Override
	public void selectSong(long id, DtoPlayList selectedPlaylist) {
		// Selection is a toggle: a song not yet in the playlist is added to the database and to
		// every lookup structure, otherwise it is removed from all of them. A null playlist makes
		// the call do nothing.
		if(selectedPlaylist!=null) {
			//find song to be added / removed
			DtoSong dto = getDbUtility().getSongDao().selectById(id);
			NameServerId artistNsId = new NameServerId(dto.getArtist(), dto.getServerId());
			NameServerId albumNsId = new NameServerId(dto.getAlbum(), dto.getServerId());
			
			if(!isInList(id)) {
				// The position argument comes from the cache size before this song is appended;
				// for example, 3 cached songs give position 2.
				getDbUtility().getPlaylistDao().addSong(selectedPlaylist, id,  actualSongsInSelectedPlayList.size() -1);
				actualSongsInSelectedPlayList.add(id);
				addToWithSongsInPlaylist(artistNsId , dto.getId(), artistsWithSongsInPlayList);
				addToWithSongsInPlaylist(albumNsId, dto.getId(), albumsWithSongsInPlayList);
				addToSongsOnServer(dto.getServerId(), dto.getId(), dto.getGenre());
			}
			else {
				getDbUtility().getPlaylistDao().removeSong(selectedPlaylist, id);
				// The id is boxed to Long here, so this removes the matching element, not an
				// index.
				actualSongsInSelectedPlayList.remove(id);
				removeFromWithSongsInPlaylist(artistNsId , id, artistsWithSongsInPlayList);
				removeFromWithSongsInPlaylist(albumNsId, id, albumsWithSongsInPlayList);
				removeFromSongsOnServer(dto.getServerId(), dto.getId());
			}
		}
	}

	@Override
	public void selectByFilter(SelectFilter actualSelectFilter) {
		// Unlike selectSong, the target playlist comes from the mode manager, and songs are only
		// ever added. Matching songs already in the cache are skipped, so repeating a filter
		// selection creates no duplicates.
		DtoPlayList selectedPlaylist = getModeMgr().getSelectedPlayList();
		if(selectedPlaylist!=null) {
			//find songs to be added depending on filter
			SongDao songDao = getDbUtility().getSongDao();
			Cursor cursor = songDao.getCursorSongSelectByServerIdAndArtistAndAlbum(actualSelectFilter);
			List<DtoSong> dtos = getDbUtility().getSongDao().getDtoFiller().fill(cursor);
			for(DtoSong dto: dtos) {
				if(!actualSongsInSelectedPlayList.contains(dto.getId())) {
					NameServerId artistNsId = new NameServerId(dto.getArtist(), dto.getServerId());
					NameServerId albumNsId = new NameServerId(dto.getAlbum(), dto.getServerId());
					
					getDbUtility().getPlaylistDao().addSong(selectedPlaylist, dto.getId(), actualSongsInSelectedPlayList.size() -1);
					actualSongsInSelectedPlayList.add(dto.getId());
					addToWithSongsInPlaylist(artistNsId , dto.getId(), artistsWithSongsInPlayList);
					addToWithSongsInPlaylist(albumNsId, dto.getId(), albumsWithSongsInPlayList);
					addToSongsOnServer(dto.getServerId(), dto.getId(), dto.getGenre());
				}
			}
		}
	}

	/**
	 * Resets all four lookup structures and refills them from the playlist's songs as stored in
	 * the database. It runs after a playlist is created, edited or cleared, so highlighting
	 * matches the stored list.
	 */
	public void onPlayListSelected(DtoPlayList selectedPlaylist) {

		//clear all temporary data
		actualSongsInSelectedPlayList.clear();
		artistsWithSongsInPlayList.clear();
		albumsWithSongsInPlayList.clear();
		songsOnServer.clear();
		

		//Load all songs of selected playlist
		List<DtoSong> songs = getDbUtility().getPlaylistDao().selectSongs(selectedPlaylist);
		
		//then rebuild the lookup data from the new list
		for(DtoSong song : songs) {
			actualSongsInSelectedPlayList.add(song.getId());

			NameServerId artistNsId = new NameServerId(song.getArtist(), song.getServerId());
			addToWithSongsInPlaylist(artistNsId , song.getId(), artistsWithSongsInPlayList);
			 
			NameServerId albumNsId = new NameServerId(song.getAlbum(), song.getServerId());
			addToWithSongsInPlaylist(albumNsId, song.getId(), albumsWithSongsInPlayList);

			addToSongsOnServer(song.getServerId(), song.getId(), song.getGenre());
		}
	}

	private void removeFromSongsOnServer(Long serverId, Long songId) {
		List<SongGenre> songList = songsOnServer.get(serverId);
		if(songList!=null) {
			// The genre value does not matter, because SongGenre equality compares only ids. A
			// server whose list becomes empty is removed, so hasServerFilterSongsInList gets null
			// for it.
			songList.remove(new SongGenre(songId, ""));
			if(songList.isEmpty())
				songsOnServer.remove(serverId);
		}
	}
	
	private void addToSongsOnServer(Long serverId, Long songId, String genre) {
		if(!songsOnServer.containsKey(serverId)) 
			songsOnServer.put(serverId, new ArrayList<SongGenre>());
		// Lists are created per server on first use. Duplicates are not checked here; callers add
		// a song only when it is not already cached.
		songsOnServer.get(serverId).add(new SongGenre(songId, genre));
	}
	
	private void addToWithSongsInPlaylist(NameServerId nameServerId, long songId, Map<NameServerId, List<Long>> withSongsMap) {
		if(!withSongsMap.containsKey(nameServerId))
			withSongsMap.put(nameServerId, new ArrayList<Long>());
		withSongsMap.get(nameServerId).add(songId);
	}

	private void removeFromWithSongsInPlaylist(NameServerId nameServerId, long songId, Map<NameServerId, List<Long>> withSongsMap) {
		List<Long> songsOfNameTypeInPlaylist  = withSongsMap.get(nameServerId);
		// Expects the key to be present, which holds when the song was added through
		// addToWithSongsInPlaylist with the same name and server. Emptied keys are dropped so the
		// artist and album checks turn false.
		songsOfNameTypeInPlaylist.remove(songId);
		if(songsOfNameTypeInPlaylist.isEmpty())
			withSongsMap.remove(nameServerId);
	}
	
	@Override
	public void executeAddAction(Activity baseActivity) {
		//show dialog
		new AddAction(new AddActionListener() {
			
			@Override
			public void nameCreated(String newName) {
				//after the user has entered the new name, the playlist will be written directly to the db		
				
				//create new playlist in db
				DbUtility dbutility = GarsatorUPnPPlayerApplication.getInstance().getDbUtility();
				PlaylistDao playlistDao = dbutility.getPlaylistDao();
				DtoPlayList newPlaylist = new DtoPlayList(-1L, newName, 0);				
				// The new playlist is saved before the listener is told and before it is loaded,
				// so the freshly loaded lookup data comes from the database.
				playlistDao.save(newPlaylist);

				getExecutionListener().addActionExecuted(newPlaylist);
			

				//load the new playlist
				onPlayListSelected(newPlaylist);
			}
		}, Messages.getString(R.string.songs_add_playlist_dialog_title)).execute(baseActivity);
	}

	@Override
	public void executePlayAction(Activity baseActivity) {

		// Uses the playlist context's selection, not the mode manager's, and does nothing when no
		// playlist is selected. Otherwise the player's whole queue is replaced by the playlist's
		// stored songs.
		DtoPlayList selectedList = getContext().getSelectedPlaylist();

		if(selectedList!=null) {
			Player player = GarsatorUPnPPlayerApplication.getInstance().getPlayer();

			List<DtoSong> playSongs = getDbUtility().getPlaylistDao().selectSongs(selectedList);
			player.replacePlayQueue(playSongs);
		}
	}

	@Override
	public void executeClearAction(Activity baseActivity) {
		final DtoPlayList selectedList = getContext().getSelectedPlaylist();
		if(selectedList!=null) {
			// Deletion happens only once the user confirms, and the runnable reads the selection
			// again at that moment instead of using selectedList.
			ConfirmDialog.openConfirmDialog(baseActivity, Messages.getString(R.string.confirm_dilaog_delete_playlist), new Runnable() {
				@Override
				public void run() {
					PlaylistContext context = getContext();

					DtoPlayList selectedPlayList = context.getSelectedPlaylist();
					getDbUtility().getPlaylistDao().delete(selectedPlayList);

					//nothing is selected
					onPlayListSelected(selectedPlayList);

					// The listener is told last, after the database delete and the reload of the
					// lookup data.
					getExecutionListener().clearActionExecuted();
				}
			});
		}
	}

	@Override
	public void executeEditAction(Activity baseActivity) {
		final DtoPlayList selectedList = getContext().getSelectedPlaylist();
		if(selectedList!=null) {
			new EditPlaylistAction(new EditPlaylistActionListener() {
				@Override	
				public void listEdited(DtoPlayList playList) {
					// The listener is told about the edit before the edited playlist's songs are
					// reloaded into the lookup structures.
					getExecutionListener().editActionExecuted(playList);
					onPlayListSelected(playList);
				}
			}, EditPlaylistAction.DialogMode.EDIT_PLAYLIST).execute(baseActivity);
		}		
	}

	/**
	 * {@inheritDoc}	 
	 */
	@Override
	public void executeDownloadAction(Activity baseActivity) {
		DtoPlayList selectedList = getContext().getSelectedPlaylist();
		if(selectedList!=null) {
			List<DtoSong> selectedSongs = getDbUtility().getPlaylistDao().selectSongs(selectedList);
			// All stored songs of the selected playlist are handed to the download context, with
			// null as the second argument.
			getDownloadContext().downloadSongs(selectedSongs, null);
		}						
	}
	
	/** 
	 * Song id with its genre; two entries are equal when their song ids are equal.
	 */
	private class SongGenre {
		private Long id;
		private String genre;
		SongGenre(Long id,String genre) {
			this.id = id;
			this.genre = genre;
		}
		
		@Override
		public boolean equals(Object obj) {
			return obj instanceof SongGenre
					&& (this.id == null ? ((SongGenre)obj).id == null : this.id.equals(((SongGenre)obj).id));
		}

		@Override
		public int hashCode() {
			// Hashes by id alone to match equals, so equal entries share a hash; for example, id
			// 42 hashes to 42.
			return this.id.intValue();
		}
	}	
}
