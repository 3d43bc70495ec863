/*
 * Answers whether a song, or any song of an album, artist or server filter, is already in the
 * playlist.
 */
package ch.garsator.upnpplayer.ui.component.playlist;

import ch.garsator.upnpplayer.dto.DtoServerFilter;

public interface IsSongInPlaylist {
    boolean isInPlayList(long id);

    boolean hasAlbumSongsInPlayList(String album, long serverId);

    boolean hasServerFilterSongsInList(DtoServerFilter serverFilter);

    boolean hasArtistSongsInPlayList(String artist, long serverId);

}
