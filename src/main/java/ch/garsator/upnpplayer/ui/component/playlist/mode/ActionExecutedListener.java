package ch.garsator.upnpplayer.ui.component.playlist.mode;

import ch.garsator.upnpplayer.dto.DtoPlayList;

/**
 * Listener interface.
 * All actions can inform the main activity over this interface that 
 * the UI has to be updated.
 */
public interface ActionExecutedListener {

	/**
	 * add action request the deselction of the actual selected song
	 */
	public void addActionExecuted(DtoPlayList addedPlaylist);

	/**
	 * clear action request the deselction of the actual selected song
	 */
	public void clearActionExecuted();

	/**
	 * edit action request the deselction of the actual selected song
	 */
	public void editActionExecuted(DtoPlayList editedPlaylist);
}
