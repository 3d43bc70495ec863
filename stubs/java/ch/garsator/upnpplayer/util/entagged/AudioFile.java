// Stands in for the entagged tag library's interface (entagged.audioformats.AudioFile); hands on to jaudiotagger.
package ch.garsator.upnpplayer.util.entagged;

public class AudioFile {

	private final org.jaudiotagger.audio.AudioFile audioFile;

	AudioFile(org.jaudiotagger.audio.AudioFile audioFile) {
		this.audioFile = audioFile;
	}

	/**
	 * Never null: a file without a tag gives a Tag whose fields are all "".
	 */
	public Tag getTag() {
		return new Tag(audioFile.getTag());
	}
}
