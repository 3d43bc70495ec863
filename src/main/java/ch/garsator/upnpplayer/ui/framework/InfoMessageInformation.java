/*
 * Caches what an info message needs: its message types, the unsynchronized DTO servers and the
 * unconfigured media servers, each in its own list that starts empty.
 */
package ch.garsator.upnpplayer.ui.framework;

import ch.garsator.upnpplayer.dto.DtoServer;
import ch.garsator.upnpplayer.dto.MediaServer;
import ch.garsator.upnpplayer.ui.component.UPnPPlayerInfoMessageTypes;

import java.util.ArrayList;
import java.util.List;

public class InfoMessageInformation {

	/*
	 * Can be used to cache the InfoMessage relevant information.
	 */
	List<UPnPPlayerInfoMessageTypes> messageTypes = new ArrayList<UPnPPlayerInfoMessageTypes>();
	List<DtoServer> unsynchronizedServers = new ArrayList<DtoServer>();
	List<MediaServer> unconfiguredUpnpServers = new ArrayList<MediaServer>();
}
