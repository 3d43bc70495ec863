/*
 * Lists five info message kinds, each pairing a title string resource id with an info string
 * resource id. The getters expose the pair through the InfoMessageType interface so callers can
 * look up both texts.
 */
package ch.garsator.upnpplayer.ui.component;

import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.ui.framework.InfoMessageType;

public enum UPnPPlayerInfoMessageTypes implements InfoMessageType{
    SDCARD_NOT_SYNCHRONIZED(R.string.sdcard_not_synchronized_title, R.string.sdcard_not_synchronized_info),
    REMOTE_CONNECTION_NOT_SYNCHRONIZED_NOT_CONFIGURED(R.string.remote_connection_not_synchronized_not_configured_title, R.string.remote_connection_not_synchronized_not_configured_info),
    REMOTE_CONNECTION_NOT_SYNCHRONIZED_BUT_CONFIGURED(R.string.remote_connection_not_synchronized_but_configured_title, R.string.remote_connection_not_synchronized_but_configured_info),
    NO_SONGS_IN_LIBRARIES(R.string.no_songs_in_libraries_title,R.string.no_songs_in_libraries_info),
    NO_SONGS_IN_PLAYQUEUE(R.string.no_songs_in_playqueue_title,R.string.no_songs_in_playqueue_info);

    /**
     * Both ids are stored unchanged; the getters return them for the caller to resolve.
     */
    private UPnPPlayerInfoMessageTypes(int messageCodeTitle, int messageCodeInfo){
       this.messageCodeTitle = messageCodeTitle;
       this.messageCodeInfo = messageCodeInfo;
    }

    private int messageCodeTitle;
    private int messageCodeInfo;

    public int getMessageTitleId() {
        return this.messageCodeTitle;
    }

    public int getMessageInfoId() {
        return this.messageCodeInfo;
    }

}
