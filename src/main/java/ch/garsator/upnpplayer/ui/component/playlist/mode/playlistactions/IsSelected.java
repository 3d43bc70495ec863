/*
 * Tells a row whether its adapter position is currently selected.
 */
package ch.garsator.upnpplayer.ui.component.playlist.mode.playlistactions;

public interface IsSelected {
    public boolean isSelected(int position);
}
