// Stands in for the entagged tag library's interface (entagged.audioformats.exceptions.CannotReadException).
package ch.garsator.upnpplayer.util.entagged.exceptions;

/**
 * Any failure to read an audio file or its tag.
 */
public class CannotReadException extends Exception {

	public CannotReadException(String message, Throwable cause) {
		super(message, cause);
	}
}
