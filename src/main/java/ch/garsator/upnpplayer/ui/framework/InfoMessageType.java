package ch.garsator.upnpplayer.ui.framework;

/**
 * This can be used by messageTypes used in InfoMessages. These types are used
 * to filter messages out when the user triggers the dismiss action for the
 * message.
 */
public interface InfoMessageType {
	/**
	 * This is the text displayed within the info message.
	 */
	int getMessageTitleId();

	/**
	 * This can be used to get the id of a menu item, or a string ressource for
	 * additional info.
	 * <ul>
	 * <li>If this point to a menuItem, then the dismiss action will lead to the
	 * dialog of this menuItemId.</li>
	 * <li>If this point to a string ressource, then this string ressource will
	 * be displayed if more info is requested (while the messageTitleId is used
	 * for the short info.)</li>
	 * </ul>
	 */
	int getMessageInfoId();
}
