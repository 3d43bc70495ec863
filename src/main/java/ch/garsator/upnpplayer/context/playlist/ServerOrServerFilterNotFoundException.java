/*
 * Checked exception without a message or extra fields; PlaylistContext.getFilterPathString
 * declares it.
 */
package ch.garsator.upnpplayer.context.playlist;

public class ServerOrServerFilterNotFoundException extends Exception {

	private static final long serialVersionUID = -5109938907626381119L;
	
}
