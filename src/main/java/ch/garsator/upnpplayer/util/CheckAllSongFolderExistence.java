/*
 * Looks up the discovered media server for a stored server and returns the paths the generic path
 * finder finds on it, or null when none matches.
 */
package ch.garsator.upnpplayer.util;

import ch.garsator.upnpplayer.context.download.tagsync.upnp.GenericPathFinderStrategy;
import ch.garsator.upnpplayer.dto.DtoServer;
import ch.garsator.upnpplayer.dto.MediaServer;
import ch.garsator.upnpplayer.util.upnp.MediaServerUtil;

public class CheckAllSongFolderExistence {

	public static String[] checkGenericPathExists(DtoServer server){
		MediaServer mediaServer = MediaServerUtil.getMediaServerForServerDto(server);
		if (mediaServer != null) return new GenericPathFinderStrategy().findPath(mediaServer);
		else return null;
	}
}
