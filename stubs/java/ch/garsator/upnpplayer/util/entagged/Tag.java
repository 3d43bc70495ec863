// Stands in for the entagged tag library's interface (entagged.audioformats.Tag); hands on to jaudiotagger.
package ch.garsator.upnpplayer.util.entagged;

import org.jaudiotagger.tag.FieldKey;

/**
 * Each getter returns the first value of its field, or "" when the file has none.
 */
public class Tag {

	private final org.jaudiotagger.tag.Tag tag;

	Tag(org.jaudiotagger.tag.Tag tag) {
		this.tag = tag;
	}

	public String getFirstTitle() {
		return getFirst(FieldKey.TITLE);
	}

	public String getFirstArtist() {
		return getFirst(FieldKey.ARTIST);
	}

	public String getFirstAlbum() {
		return getFirst(FieldKey.ALBUM);
	}

	public String getFirstYear() {
		return getFirst(FieldKey.YEAR);
	}

	public String getFirstTrack() {
		return getFirst(FieldKey.TRACK);
	}

	public String getFirstGenre() {
		return getFirst(FieldKey.GENRE);
	}

	private String getFirst(FieldKey key) {
		String value = tag == null ? null : tag.getFirst(key);
		return value == null ? "" : value;
	}
}
