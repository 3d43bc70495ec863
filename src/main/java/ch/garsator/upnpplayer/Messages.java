/*
 * Looks up string resources through the application instance, which must already exist.
 */
package ch.garsator.upnpplayer;

public class Messages {
	private Messages() {}
	
	public static String getString(int id) {
		return GarsatorUPnPPlayerApplication.getInstance().getResources().getString(id);
	}
}
