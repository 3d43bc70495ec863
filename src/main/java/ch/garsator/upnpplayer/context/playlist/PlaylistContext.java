/*
 * Holds the playlist screen's selections and navigation stack. The server, artist and song
 * selection modes, the selected server and the selected playlist are read lazily from the private
 * "PlaylistPreferences" store on first access and cached in fields. Their setters write back with
 * commit() before the cache changes. The filter path is a stack of FilterPathElement with its top
 * at index 0, seeded by the constructor with a FILTER_LIST root; navigation pushes and pops there,
 * and updateFilterPath edits matching filters in place. The ModeManager reference is only held in
 * memory.
 */
package ch.garsator.upnpplayer.context.playlist;

import android.content.Context;
import android.content.SharedPreferences;

import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.context.playlist.filterpath.DBBasedFilterPathElement;
import ch.garsator.upnpplayer.context.playlist.filterpath.FilterPathElement;
import ch.garsator.upnpplayer.dto.DtoPlayList;
import ch.garsator.upnpplayer.dto.DtoServer;
import ch.garsator.upnpplayer.dto.DtoServerFilter;
import ch.garsator.upnpplayer.ui.component.playlist.ModeManager;

import java.util.ArrayList;
import java.util.List;

public class PlaylistContext {
	

	/** Points to the mode manager. */
	private ModeManager modeMgr;
	
	/**
	 * Seeds the path so getCurrentFilterPathElement has a root element from the start.
	 */
	public PlaylistContext() {
		this.clearFilterPath();
	}
	
	public static final String PREFS_NAME = "PlaylistPreferences";
	public static final String PREFS_SERVERSELECTIONMODE = "ServerSelectionMode";
	private ServerSelectionMode serverSelectionMode;

	public static final String PREFS_ARTISTSELECTIONMODE = "ArtistSelectionMode";
	private ArtistSelectionMode artistSelectionMode;

	public static final String PREFS_SONGSELECTIONMODE = "SongSelectionMode";
	private SongSelectionMode songSelectionMode;

	public static final String PREFS_SELECTEDSERVER = "SelectedServer";
	private DtoServer selectedServer;
	
	public static final String PREFS_SELECTEDPLAYLIST = "SelectedPlaylist";
	private DtoPlayList selectedPlaylist;

	public static final String PREFS_SONGLISTPOSITION = "SonglistPosition";
	
	public ServerSelectionMode getServerSelectionMode() {
		if (serverSelectionMode == null) {
			SharedPreferences settings = GarsatorUPnPPlayerApplication.getInstance().getSharedPreferences(PREFS_NAME,
					Context.MODE_PRIVATE);
			String selectionModeName = settings.getString(PREFS_SERVERSELECTIONMODE,
					ServerSelectionMode.ARTIST.name());
			// A stored name that is not ARTIST, ALBUM or ALL makes valueOf throw
			// IllegalArgumentException; a missing preference falls back to ARTIST.
			serverSelectionMode = ServerSelectionMode.valueOf(selectionModeName);
		}
		return serverSelectionMode;
	}

	/**
	 * commit() writes synchronously, so the preference is persisted before the cached field
	 * changes; the other setters follow the same order.
	 */
	public void setServerSelectionMode(ServerSelectionMode serverSelectionMode) {
		SharedPreferences settings = GarsatorUPnPPlayerApplication.getInstance().getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREFS_SERVERSELECTIONMODE, serverSelectionMode.name());
		editor.commit();
		this.serverSelectionMode = serverSelectionMode;
	}

	/**
	 * Same lazy load as the server mode, with ALBUM as the default name.
	 */
	public ArtistSelectionMode getArtistSelectionMode() {
		if (artistSelectionMode == null) {
			SharedPreferences settings = GarsatorUPnPPlayerApplication.getInstance().getSharedPreferences(PREFS_NAME,
					Context.MODE_PRIVATE);
			String selectionModeName = settings.getString(PREFS_ARTISTSELECTIONMODE,
					ArtistSelectionMode.ALBUM.name());
			artistSelectionMode = ArtistSelectionMode.valueOf(selectionModeName);
		}
		return artistSelectionMode;
	}

	public void setArtistSelectionMode(ArtistSelectionMode artistSelectionMode) {
		SharedPreferences settings = GarsatorUPnPPlayerApplication.getInstance().getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREFS_ARTISTSELECTIONMODE, artistSelectionMode.name());
		editor.commit();
		this.artistSelectionMode = artistSelectionMode;
	}
	
	/**
	 * Same lazy load, defaulting to DIRECT_PLAY.
	 */
	public SongSelectionMode getSongSelectionMode() {
		if (songSelectionMode == null) {
			SharedPreferences songSelectionModePreferences = GarsatorUPnPPlayerApplication.getInstance().getSharedPreferences(PREFS_NAME,
					Context.MODE_PRIVATE);
			String selectionModeName = songSelectionModePreferences.getString(PREFS_SONGSELECTIONMODE,
					SongSelectionMode.DIRECT_PLAY.name());
			songSelectionMode = SongSelectionMode.valueOf(selectionModeName);
		}
		return songSelectionMode;
	}

	public void setSongSelectionMode(SongSelectionMode songSelectionMode) {
		SharedPreferences settings = GarsatorUPnPPlayerApplication.getInstance().getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREFS_SONGSELECTIONMODE, songSelectionMode.name());
		editor.commit();
		this.songSelectionMode = songSelectionMode;
	}

	public DtoServer getSelectedServer() {
		// If the lookup yields null the field stays null, so the next call reads the preference
		// and queries the DAO again.
		if (selectedServer == null) {
			String serverId = GarsatorUPnPPlayerApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(PREFS_SELECTEDSERVER, "");
			selectedServer = GarsatorUPnPPlayerApplication.getInstance().getDbUtility().getServerDao()
					.selectByUpnpId(serverId);
		}
		return selectedServer;
	}

	public void setSelectedServer(DtoServer selectedServer) {
		SharedPreferences settings = GarsatorUPnPPlayerApplication.getInstance().getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREFS_SELECTEDSERVER, selectedServer.getUpnpId());
		editor.commit();
		this.selectedServer = selectedServer;
	}
	
	/**
	 * A missing preference reads as 0 and is looked up. A stored -1 skips the query and keeps the
	 * result null. For example, setSelectedPlaylist(null) followed by getSelectedPlaylist()
	 * returns null without touching the DAO.
	 */
	public DtoPlayList getSelectedPlaylist() {
		if (selectedPlaylist == null) {
			long playlistId = GarsatorUPnPPlayerApplication.getInstance().getSharedPreferences(
					PREFS_NAME, Context.MODE_PRIVATE).getLong(PREFS_SELECTEDPLAYLIST,
					0l);
			if (playlistId >= 0) {
				selectedPlaylist = GarsatorUPnPPlayerApplication.getInstance().getDbUtility().getPlaylistDao()
						.selectById(playlistId);
			}
		}
		return selectedPlaylist;
	}
	
	public void setSelectedPlaylist(DtoPlayList selectedPlaylist) {
		SharedPreferences settings = GarsatorUPnPPlayerApplication.getInstance().getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// -1 marks no selection; getSelectedPlaylist only queries ids of 0 or more.
		if (selectedPlaylist == null) {
			editor.putLong(PREFS_SELECTEDPLAYLIST, -1l);
		} else {
			editor.putLong(PREFS_SELECTEDPLAYLIST, selectedPlaylist.getId());
		}
		editor.commit();
		this.selectedPlaylist = selectedPlaylist;
	}
	
	/**
	 * Stack of navigation levels, newest at index 0 and the FILTER_LIST root last.
	 */
	private List <FilterPathElement> filterPath = new ArrayList <FilterPathElement> ();

	/**
	 * Clears the top element's adapter before dropping it. When isAtTop is true this empties the
	 * list, and later get(0) calls in this class then throw IndexOutOfBoundsException.
	 */
	public void removeLastFilterPathElement() {
		 filterPath.get(0).clearAdapter();
		 filterPath.remove(0);
	}
	
	/**
	 * True when only the root remains, as right after the constructor or clearFilterPath.
	 */
	public boolean isAtTop() {
		return filterPath.size() == 1;
	}
	
	/**
	 * Releases the adapter of the element being covered, then pushes the new one on top.
	 */
	public void addFilterPathElement(FilterPathElement element) {
		filterPath.get(0).clearAdapter();
		filterPath.add(0, element);
	}
	
	public FilterPathElement getCurrentFilterPathElement() {
		return filterPath.get(0);
	}

	/**
	 * Drops every level without calling clearAdapter on them, then puts back a fresh root with an
	 * empty SelectFilter.
	 */
	public void clearFilterPath() {
		filterPath.clear();
		filterPath.add(new DBBasedFilterPathElement(DisplayMode.FILTER_LIST,
				new SelectFilter()));
	}
	
	/**
	 * Elements append in list order, newest level first and root last. An exception from any
	 * element aborts the whole build.
	 */
	public String getFilterPathString() 
			throws ServerOrServerFilterNotFoundException {
		StringBuilder sb = new StringBuilder();
		// iterate over a copy of the list
		for (FilterPathElement element : new ArrayList <FilterPathElement> (filterPath)) {
			element.appendFilterPathString(sb);
		}
		return sb.toString();
	}
	
	/**
	 * A null filter does nothing. Each DB-based level whose SelectFilter carries this server
	 * filter's id gets its genre array and exclude flag overwritten in place; its other fields and
	 * non-DB levels stay unchanged.
	 */
	public void updateFilterPath (DtoServerFilter selectedFilter) {
		if (selectedFilter != null) {
			// find ServerFilter
			for (FilterPathElement element : filterPath) {
				if (element instanceof DBBasedFilterPathElement) {
					DBBasedFilterPathElement dbFilter = (DBBasedFilterPathElement) element;
					SelectFilter selectFilter = dbFilter.getSelectFilter();
					if (selectFilter.getServerFilterId() == selectedFilter.getId()) {
						// copy params
						selectFilter.setIncludeGenres(selectedFilter.getFilterlistArr());
						selectFilter.setExclude(selectedFilter.getExcludeIncludeBool());
					}
				}
			}
		}
	}

	public ModeManager getModeMgr() {
		return this.modeMgr;
	}
	public void setModeMgr(ModeManager modeMgr) {
		this.modeMgr = modeMgr;
	}
	
}
