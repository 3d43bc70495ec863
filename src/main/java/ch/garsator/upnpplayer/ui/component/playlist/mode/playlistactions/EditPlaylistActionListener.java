/*
 * Callback that OkAction calls with the playlist after saving it in a playlist mode.
 */
package ch.garsator.upnpplayer.ui.component.playlist.mode.playlistactions;

import ch.garsator.upnpplayer.dto.DtoPlayList;

public interface EditPlaylistActionListener {


    void listEdited(DtoPlayList dtoPlayList);
}
