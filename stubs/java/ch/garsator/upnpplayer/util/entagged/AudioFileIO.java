// Stands in for the entagged tag library's interface (entagged.audioformats.AudioFileIO); hands on to jaudiotagger.
package ch.garsator.upnpplayer.util.entagged;

import ch.garsator.upnpplayer.util.entagged.exceptions.CannotReadException;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AudioFileIO {

	// jaudiotagger logs every frame it reads at INFO level; keep warnings and worse only.
	private static final Logger JAUDIOTAGGER_LOG = Logger.getLogger("org.jaudiotagger");

	static {
		JAUDIOTAGGER_LOG.setLevel(Level.WARNING);
	}

	/**
	 * Whatever jaudiotagger reports for a file it cannot read comes out as CannotReadException.
	 */
	public static AudioFile read(File f) throws CannotReadException {
		try {
			return new AudioFile(org.jaudiotagger.audio.AudioFileIO.read(f));
		} catch (Exception e) {
			throw new CannotReadException(f + ": " + e.getMessage(), e);
		}
	}
}
