/*
 * Keeps every server row from the database in memory, keyed by id, and answers lookups from that
 * map. The map is filled by the first lookup that finds it empty, and resetCache empties it so
 * that the next lookup reloads all rows.
 */
package ch.garsator.upnpplayer.context;

import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.db.dao.ServerDao;
import ch.garsator.upnpplayer.dto.DtoServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerInfoCache {

	
	private Map<Long,DtoServer> serverCache = new HashMap<Long, DtoServer>();
	
	
	public DtoServer getServerDto(long serverId) {
		// If the table has no servers, the map stays empty and every lookup queries again; an id
		// that is not in the table returns null.
		if (serverCache.isEmpty()) {
			ServerDao serverDAO = GarsatorUPnPPlayerApplication.getInstance().getDbUtility().getServerDao();
			List<DtoServer> allServers = serverDAO.selectAll();
		    
			
			for (DtoServer server : allServers) {
				serverCache.put(server.getId(), server);
			}
		}

		return serverCache.get(serverId);
		 
	}
	 
	public void resetCache() {
		serverCache.clear();
	}

}
