/*
 * Represents one level of a drill-down over songs stored in the local database. A display mode
 * plus a SelectFilter decide which cursor is queried, which column is shown, which sort buttons
 * are visible and active, and what text goes into the path header. prepareCursorAdapter must run
 * before createCursorAdapter, and getNextPathElement and both click handlers then read rows
 * through that adapter. A plain click on a non-song row returns a new element holding a narrowed
 * copy of the filter; song clicks and long clicks change the selection through the ModeManager
 * instead. Sort buttons change the mode in place and store the choice in the shared
 * PlaylistContext, which getNextPathElement reads to pick the next level's mode.
 */
package ch.garsator.upnpplayer.context.playlist.filterpath;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;

import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.context.playlist.ArtistSelectionMode;
import ch.garsator.upnpplayer.context.playlist.DisplayMode;
import ch.garsator.upnpplayer.context.playlist.PlaylistContext;
import ch.garsator.upnpplayer.context.playlist.SelectFilter;
import ch.garsator.upnpplayer.context.playlist.ServerOrServerFilterNotFoundException;
import ch.garsator.upnpplayer.context.playlist.ServerSelectionMode;
import ch.garsator.upnpplayer.db.DbUtility;
import ch.garsator.upnpplayer.db.dao.ServerFilterDao;
import ch.garsator.upnpplayer.db.dao.SongDao;
import ch.garsator.upnpplayer.dto.DtoPlayList;
import ch.garsator.upnpplayer.dto.DtoServer;
import ch.garsator.upnpplayer.dto.DtoServerFilter;
import ch.garsator.upnpplayer.ui.component.playlist.IsSongInPlaylist;
import ch.garsator.upnpplayer.ui.component.playlist.ItemListCursorAdapter;
import ch.garsator.upnpplayer.ui.component.playlist.ModeManager;

import java.util.EnumSet;

public class DBBasedFilterPathElement implements FilterPathElement {

	/**
	 * Modes whose rows are single songs; onItemClick selects the song by row id instead of
	 * descending a level.
	 */
	public static EnumSet<DisplayMode> SONG_ITEM_MODES = 
		EnumSet.of(DisplayMode.ARTIST_BY_SONG, DisplayMode.SERVER_BY_SONG, DisplayMode.SONG);

	private SimpleCursorAdapter itemAdapter;

	/**
	 * Long clicks are left unhandled on the root filter list and on song rows; in the remaining
	 * modes a long click selects everything under the pressed row.
	 */
	private EnumSet<DisplayMode> 
	noLongClickModes = 
		EnumSet.of(
			DisplayMode.FILTER_LIST,
			DisplayMode.ARTIST_BY_SONG,
			DisplayMode.SERVER_BY_SONG,
			DisplayMode.SONG
		);

	/**
	 * Set by prepareCursorAdapter and consumed by createCursorAdapter; both stay null until the
	 * first prepare call.
	 */
	private Cursor cursor = null;

	private String colName = null;

	private DisplayMode displayMode;

	private SelectFilter selectFilter;

	public DisplayMode getDisplayMode() {
		return displayMode;
	}

	private void setDisplayMode(DisplayMode displayMode) {
		this.displayMode = displayMode;
	}

	public SelectFilter getSelectFilter() {
		return selectFilter;
	}

	public void setSelectFilter(SelectFilter selectFilter) {
		this.selectFilter = selectFilter;
	}

	private int position;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}


	public DBBasedFilterPathElement(DisplayMode displayMode,
			SelectFilter selectFilter) {
		super();

		this.displayMode = displayMode;
		this.selectFilter = selectFilter;
	}

	/**
	 * Only server-level modes offer the artist button; artist-level modes already carry an artist
	 * in the filter, so only album and all apply there.
	 */
	@Override
	public int getArtistBtnVisibility() {
		int retValue;
		switch (getDisplayMode()) {
		case SERVER_BY_ALBUM:
		case SERVER_BY_SONG:
		case SERVER_BY_ARTIST:
			retValue = View.VISIBLE;
			break;
		default:
			retValue = View.GONE;
			break;
		}

		return retValue;
	}

	@Override
	public int getAlbumBtnVisibility() {
		int retValue;
		switch (getDisplayMode()) {
		case SERVER_BY_ALBUM:
		case SERVER_BY_SONG:
		case SERVER_BY_ARTIST:
		case ARTIST_BY_ALBUM:
		case ARTIST_BY_SONG:
			retValue = View.VISIBLE;
			break;
		default:
			retValue = View.GONE;
			break;
		}

		return retValue;
	}

	@Override
	public int getAllBtnVisibility() {
		int retValue;
		switch (getDisplayMode()) {
		case SERVER_BY_ALBUM:
		case SERVER_BY_SONG:
		case SERVER_BY_ARTIST:
		case ARTIST_BY_ALBUM:
		case ARTIST_BY_SONG:
			retValue = View.VISIBLE;
			break;
		default:
			retValue = View.GONE;
			break;
		}

		return retValue;
	}

	/**
	 * Hidden only on the root filter list, for which appendFilterPathString appends nothing.
	 */
	@Override
	public int getPathVisibility() {
		int retValue;

		switch (getDisplayMode()) {

		case FILTER_LIST:
			retValue = View.GONE;
			break;
		default:
			retValue = View.VISIBLE;
			break;
		}

		return retValue;
	}

	/**
	 * Picks the query and the displayed column from the mode. SERVER_BY_ALBUM and ARTIST_BY_ALBUM
	 * share one album query, passing whatever artist name the filter holds. Server id, genre list
	 * and exclude flag come from the filter chosen on the root list.
	 */
	@Override
	public void prepareCursorAdapter() {
		DbUtility dbUtility = GarsatorUPnPPlayerApplication.getInstance().getDbUtility();
		switch (getDisplayMode()) {
		case FILTER_LIST: 
			cursor = dbUtility.getServerFilterDao().getAllJoinedWithServerName();
			// Column produced by the joined filter query, not a SongDao column.
			colName = "serverFilterName";

			break;
		case SERVER_BY_ARTIST: 
			cursor = dbUtility.getSongDao().getCursorArtistSelectByServer(
					selectFilter.getServerId(),
					selectFilter.getIncludeGenres(),
					selectFilter.isExclude()
					);

			colName = SongDao.Column.ARTIST.getName();

			break;
		case SERVER_BY_ALBUM: 
		case ARTIST_BY_ALBUM:
			cursor = dbUtility.getSongDao().getCursorAlbumSelectByArtistAndServer(
					selectFilter.getServerId(),
					selectFilter.getArtistName(),
					selectFilter.getIncludeGenres(),
					selectFilter.isExclude()

					);
			colName = SongDao.Column.ALBUM.getName();


			break;

		case SERVER_BY_SONG: 
		case ARTIST_BY_SONG: 
		case SONG: 
			// The three song modes pass the whole filter, so every server, artist and album value
			// set by earlier levels narrows the list.
			cursor = dbUtility.getSongDao().getCursorSongSelectByServerIdAndArtistAndAlbum(selectFilter);

			colName = SongDao.Column.SONGTITLE.getName();

			break;
		// Any other mode leaves cursor and colName as they were.
		default: 
		} // end of switch.
	}	

	@Override
	public void createCursorAdapter(Context ctx, IsSongInPlaylist songInPlayListSelector) {
		// Relies on cursor and colName from prepareCursorAdapter; the adapter also receives this
		// element.
		itemAdapter  = new ItemListCursorAdapter(ctx, cursor, colName, songInPlayListSelector, this);		
	}

	@Override
	public SimpleCursorAdapter getCursorAdapter() {
		return itemAdapter;
	}

	/**
	 * The reference is dropped in every case, so getCursorAdapter returns null until
	 * createCursorAdapter runs again.
	 */
	@Override
	public void clearAdapter() {
		if((itemAdapter != null)  && itemAdapter instanceof ItemListCursorAdapter){
			((ItemListCursorAdapter)itemAdapter).destroy();
		}
		itemAdapter = null;			
	}

	/**
	 * Copies the filter so this level keeps its own, then narrows the copy with the clicked row.
	 * Example: a filter-list row copies its server id, genres, exclude flag and filter id, and
	 * with ServerSelectionMode ALBUM the next mode is SERVER_BY_ALBUM; an album row there then
	 * adds the album name and leads to SONG.
	 */
	@Override
	public DBBasedFilterPathElement getNextPathElement(int positionInList) {

		SelectFilter newSelectFilter = new SelectFilter(getSelectFilter());
		DisplayMode newDispMode = null;
		int columnIndex;

		// The adapter's getItem moves its cursor to that row and returns it, so the column reads
		// below see the clicked item; this local shadows the field.
		Cursor cursor = (Cursor)itemAdapter.getItem(positionInList);
		switch (getDisplayMode()) {
		case FILTER_LIST:
			ServerFilterDao serverFilterDao = 
					GarsatorUPnPPlayerApplication.getInstance().getDbUtility().getServerFilterDao();

			DtoServerFilter serverFilterDTO = serverFilterDao.getCurrentInstance(cursor);
			newSelectFilter.setServerId(serverFilterDTO.getServerid());
			newSelectFilter.setIncludeGenres(serverFilterDTO.getFilterlistArr());
			newSelectFilter.setExclude(serverFilterDTO.getExcludeIncludeBool());	
			newSelectFilter.setServerFilterId(serverFilterDTO.getId());


			switch (GarsatorUPnPPlayerApplication.getInstance().getPlaylistContext().getServerSelectionMode()) {
			case ARTIST:
				newDispMode = DisplayMode.SERVER_BY_ARTIST;
				break;
			case ALBUM:
				newDispMode = DisplayMode.SERVER_BY_ALBUM;
				break;
			case ALL:
				newDispMode = DisplayMode.SERVER_BY_SONG;
				break;
			default:			
			}
			break;
		case SERVER_BY_ALBUM:
		case ARTIST_BY_ALBUM:

			columnIndex = cursor.getColumnIndex(SongDao.Column.ALBUM.getName());
			newSelectFilter.setAlbumName(cursor.getString(columnIndex));
			newDispMode = DisplayMode.SONG;

			break;
		case SERVER_BY_ARTIST:
			columnIndex = cursor.getColumnIndex(SongDao.Column.ARTIST.getName());			
			newSelectFilter.setArtistName(cursor.getString(columnIndex));

			// The artist-level choice remembered in PlaylistContext decides between album and song
			// lists for the chosen artist.
			switch (GarsatorUPnPPlayerApplication.getInstance().getPlaylistContext().getArtistSelectionMode()) {
			case ALBUM:
				newDispMode = DisplayMode.ARTIST_BY_ALBUM;
				break;
			case ALL:
				newDispMode = DisplayMode.ARTIST_BY_SONG;
				break;
			default:			
			}

			break;

		} // end switch

		return new DBBasedFilterPathElement(newDispMode, newSelectFilter);
	}


	/**
	 * Each element appends only its own segment. Example: ARTIST_BY_ALBUM with artist "Foo"
	 * appends "Foo / ", while server-level modes append "displayName-filterName" with no
	 * separator.
	 */
	@Override
	public void appendFilterPathString(StringBuilder sb) throws ServerOrServerFilterNotFoundException {
		switch (getDisplayMode()) {
		case SERVER_BY_ALBUM:
		case SERVER_BY_ARTIST:
		case SERVER_BY_SONG:			
			sb.append(getServerString(getSelectFilter()));		
			break;
		case ARTIST_BY_ALBUM:
		case ARTIST_BY_SONG:
			if(getSelectFilter().getArtistName() != null){
				sb.append(getSelectFilter().getArtistName());
				sb.append(" / ");
			}
			else{
				sb.append(getServerString(getSelectFilter()));				
			}

			break;
		case SONG:
			sb.append(getSelectFilter().getAlbumName());
			sb.append(" / ");
			break;
		case FILTER_LIST:
			break;
		default:
			break;
		}
	}


	/**
	 * ARTIST always switches to SERVER_BY_ARTIST. ALBUM and ALL update the server or the artist
	 * selection mode depending on which level is showing, so later descents through
	 * getNextPathElement reuse the same choice.
	 */
	@Override
	public void sortButtonPressed(ServerSelectionMode modeActivated) {

		PlaylistContext context = GarsatorUPnPPlayerApplication.getInstance().getPlaylistContext();
		
		switch (modeActivated) {
		case ARTIST:
			context.setServerSelectionMode(ServerSelectionMode.ARTIST);
			setDisplayMode(DisplayMode.SERVER_BY_ARTIST);
			break;
		case ALBUM:
			switch (getDisplayMode()) {
			case SERVER_BY_ARTIST:
			case SERVER_BY_ALBUM:
			case SERVER_BY_SONG:
				context.setServerSelectionMode(ServerSelectionMode.ALBUM);
				setDisplayMode(DisplayMode.SERVER_BY_ALBUM);
				break;
			case ARTIST_BY_ALBUM:
			case ARTIST_BY_SONG:
				context.setArtistSelectionMode(ArtistSelectionMode.ALBUM);
				setDisplayMode(DisplayMode.ARTIST_BY_ALBUM);
				break;
			default:			
			}
			break;
		case ALL:
			switch (getDisplayMode()) {
			case SERVER_BY_ARTIST:
			case SERVER_BY_ALBUM:
			case SERVER_BY_SONG:
				context.setServerSelectionMode(ServerSelectionMode.ALL);
				setDisplayMode(DisplayMode.SERVER_BY_SONG);			
				break;
			case ARTIST_BY_ALBUM:
			case ARTIST_BY_SONG:
				context.setArtistSelectionMode(ArtistSelectionMode.ALL);
				setDisplayMode(DisplayMode.ARTIST_BY_SONG);			
				break;
			default:			
			}
			break;		
		default:
			break;
		}
	}


	/**
	 * Active only on server-level modes while the stored server selection mode is ARTIST.
	 */
	@Override
	public boolean isArtistButtonActive() {
		PlaylistContext context = GarsatorUPnPPlayerApplication.getInstance().getPlaylistContext();

		boolean retValue = false;
		switch (getDisplayMode()) {
		case SERVER_BY_ARTIST:
		case SERVER_BY_ALBUM:
		case SERVER_BY_SONG:
			switch (context.getServerSelectionMode()) {
			case ARTIST:
				retValue = true;
				break;
			default:			
			}
			break;
		default:			
		}

		return retValue;
	}

	/**
	 * The stored selection mode that applies depends on the level: server modes read the server
	 * choice, artist modes the artist choice.
	 */
	@Override
	public boolean isAlbumButtonActive() {
		PlaylistContext context = GarsatorUPnPPlayerApplication.getInstance().getPlaylistContext();

		boolean retValue = false;
		switch (getDisplayMode()) {
		case SERVER_BY_ARTIST:
		case SERVER_BY_ALBUM:
		case SERVER_BY_SONG:
			switch (context.getServerSelectionMode()) {
			case ALBUM:
				retValue = true;
				break;
			default:			
			}
			break;
		case ARTIST_BY_ALBUM:
		case ARTIST_BY_SONG:
			switch (context.getArtistSelectionMode()) {
			case ALBUM:
				retValue = true;
				break;
			default:			
			}
			break;
		default:			
		}

		return retValue;
	}

	@Override
	public boolean isAllButtonActive() {
		PlaylistContext context = GarsatorUPnPPlayerApplication.getInstance().getPlaylistContext();

		boolean retValue = false;
		switch (getDisplayMode()) {
		case SERVER_BY_ARTIST:
		case SERVER_BY_ALBUM:
		case SERVER_BY_SONG:
			switch (context.getServerSelectionMode()) {
			case ALL:
				retValue = true;
				break;
			default:			
			}
			break;
		case ARTIST_BY_ALBUM:
		case ARTIST_BY_SONG:
			switch (context.getArtistSelectionMode()) {
			case ALL:
				retValue = true;
				break;
			default:			
			}
			break;
		default:			
		}

		return retValue;
	}


	/**
	 * Builds the next element only to obtain its narrowed filter, hands that filter to the current
	 * mode for bulk selection, then refreshes the list so row states redraw. Returning false in
	 * excluded modes leaves the event unconsumed.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id, ModeManager modeMgr) {

		boolean handled;


		if(noLongClickModes.contains(getDisplayMode())){
			handled = false;
		}
		else {
			// The pressed row narrows the filter, e.g. an artist row adds that artist's name.
			DBBasedFilterPathElement nextFilterPath = getNextPathElement(position);

			SelectFilter selectFilter = nextFilterPath.getSelectFilter();
			modeMgr.getMode().selectByFilter(selectFilter);

			getCursorAdapter().notifyDataSetChanged();

			handled = true;
		}

		return handled;
	}

	/**
	 * Song rows are selected in the playlist chosen in the ModeManager and the method returns
	 * null, so the caller stays on this level; other rows return the next element for the caller
	 * to show.
	 */
	@Override
	public FilterPathElement onItemClick(AdapterView<?> parent, View view, int position, long id, ModeManager modeMgr) {
		FilterPathElement nextFilterPath;

		if(SONG_ITEM_MODES.contains(getDisplayMode())){
			nextFilterPath = null;
			DtoPlayList playlist = modeMgr.getSelectedPlayList();

			// id is the row id the cursor adapter reports for the clicked item.
			modeMgr.getMode().selectSong(id, playlist);

			getCursorAdapter().notifyDataSetChanged();

		}
		else {
			nextFilterPath = getNextPathElement(position);
		}

		return nextFilterPath;

	}

	/**
	 * Looks up the server and the server filter by the ids in the filter and throws if either is
	 * missing; the result is "displayName-filterName", with String.valueOf turning a null display
	 * name into "null".
	 */
	private String getServerString(SelectFilter selectFilter) throws ServerOrServerFilterNotFoundException{
		DtoServer server =
				GarsatorUPnPPlayerApplication
				.getInstance()
				.getDbUtility()
				.getServerDao()
				.selectById(selectFilter.getServerId());

		DtoServerFilter serverFilter = 
				GarsatorUPnPPlayerApplication
				.getInstance()
				.getDbUtility()
				.getServerFilterDao()
				.selectById(selectFilter.getServerFilterId());

		if((server == null) || (serverFilter == null)){
			throw new ServerOrServerFilterNotFoundException();
		}
		
		StringBuilder sb = new StringBuilder(String.valueOf(server.getDisplayName()));
		sb.append("-");
		sb.append(serverFilter.getFiltername());

		return sb.toString();
	}

}
