package ch.garsator.upnpplayer.ui.component.playlist.mode;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import ch.garsator.upnpplayer.context.playlist.SelectFilter;
import ch.garsator.upnpplayer.context.playlist.SongSelectionMode;
import ch.garsator.upnpplayer.context.playlist.filterpath.FilterPathElement;
import ch.garsator.upnpplayer.dto.DtoPlayList;
import ch.garsator.upnpplayer.dto.DtoServerFilter;
import ch.garsator.upnpplayer.ui.component.playlist.ButtonActions;

import java.util.EnumSet;

/**
 * "Strategy" for handling song selection depending on the mode
 * (because the first song selection widgets are the same for all modes)
 */
public interface ModeStrategy {

	/**
	 * @return the selectionmode of this strategy
	 */
	SongSelectionMode getSelectionMode();

	/**
	 * @return handledButtons the actions are handled in thsi mode
	 */
	EnumSet<ButtonActions> handledActions();
	
	/**
	 * handle the click on an filter entry 
	 * @param  element clicked element
	 * @return replaced FilterPathelement or null (-> no replace of the filterpath element)
	 */
	FilterPathElement onClickOnEntry(FilterPathElement element, AdapterView<?> browseList, View view, int position, long rowId);

	/**
	 * handle a long click on a list item
	 * 
	 * @param element clickedPathElement
	 * @param view
	 * @param position
	 * @param rowId
	 * @return true when the event is consumed, false when it should be further handled
	 */
	boolean onItemLongClick(FilterPathElement element, AdapterView<?> browseList, View view, int position, long rowId);
	
	/**
	 * @return true when song selection is allowed
	 */
	boolean allowSongSelection();
	
	/**
	 * Select a song with this id (and add to the list when necessary)
	 */
	void selectSong(long id, DtoPlayList selectedPlaylist);

	/**
	 * Select all songs for this filter
	 */
	void selectByFilter(SelectFilter actualSelectFilter);

	/**
	 * @return true when song is in list (to highlight the entries)
	 */
	boolean isInList(long id);

	/**
	 * @return true when server filter songs are in list (to highlight the entries)
	 */
	boolean hasServerFilterSongsInList(DtoServerFilter serverFilter);
	
	/**
	 * @return true when other songs with this artist on selected server are in list (to highlight the entries)
	 */
	boolean hasArtistSongsInList(String artist, long serverId);
	
	/**
	 * @return true when other songs with this album on selected server are in list (to highlight the entries)
	 */
	boolean hasAlbumSongsInList(String album, long serverId);

	/**
	 * execute the add action
	 */
	void executeAddAction(Activity baseActivity);
	
	/**
	 * execute the play action
	 */
	void executePlayAction(Activity baseActivity);

	/**
	 * execute the clear action
	 */
	void executeClearAction(Activity baseActivity);

	/**
	 * execute the edit action
	 */
	void executeEditAction(Activity baseActivity);

	/**
	 * execute the download action
	 */
	void executeDownloadAction(Activity baseActivity);
}
