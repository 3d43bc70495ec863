/*
 * Lists the five actions a playlist control button can trigger.
 */
package ch.garsator.upnpplayer.ui.component.playlist;

public enum ButtonActions {
    ADD,
    CLEAR,
    DOWNLOAD,
    EDIT,
    PLAY;
}
