/*
 * Integer ids handed to onCreateDialog to pick which dialog gets built.
 */
package ch.garsator.upnpplayer.ui.activity;

public class DialogIds {
	public static final int ADD_PLAYLIST = 0;
}
