/*
 * One level of the playlist browser's filter path: it reports sort-button visibility and active
 * state, builds and clears its list adapter, appends its segment to the path header, and handles
 * row clicks, a plain click possibly returning the next level to display.
 */
package ch.garsator.upnpplayer.context.playlist.filterpath;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;

import ch.garsator.upnpplayer.context.playlist.ServerOrServerFilterNotFoundException;
import ch.garsator.upnpplayer.context.playlist.ServerSelectionMode;
import ch.garsator.upnpplayer.ui.component.playlist.IsSongInPlaylist;
import ch.garsator.upnpplayer.ui.component.playlist.ModeManager;

public interface FilterPathElement {

	public int getPosition() ;

	public void setPosition(int position) ;
	
	public int getArtistBtnVisibility() ;
	
	public int getAlbumBtnVisibility() ;

	public int getAllBtnVisibility() ;
	
	public int getPathVisibility() ;
	
	/**
	 * In the implementation shown, this must precede createCursorAdapter, which builds from the
	 * cursor and column it stores.
	 */
	public void prepareCursorAdapter();
		
	public void createCursorAdapter(Context ctx, IsSongInPlaylist songInPlayListSelector);
	
	public SimpleCursorAdapter getCursorAdapter();
	
	public void clearAdapter();
	
	public FilterPathElement getNextPathElement(int positionInList);
	
	public void appendFilterPathString(StringBuilder sb) throws ServerOrServerFilterNotFoundException;
	
	public void sortButtonPressed(ServerSelectionMode modeActivated);


	
	public boolean isArtistButtonActive();
	
	public boolean isAlbumButtonActive();

	public boolean isAllButtonActive();

	
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id, ModeManager modeMgr);

	/**
	 * Returns the next element to show, or null when the click was handled on this level.
	 */
	public FilterPathElement onItemClick(AdapterView<?> parent, View view, int position, long id, ModeManager modeMgr);

}
