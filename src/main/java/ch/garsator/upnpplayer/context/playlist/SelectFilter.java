/*
 * Mutable selection criteria for one filter-path level: server and server-filter ids, artist and
 * album names, a genre array and an exclude flag. Both ids start at -1 and the exclude flag starts
 * at true until a setter changes them.
 */
package ch.garsator.upnpplayer.context.playlist;

public class SelectFilter {
	
	private long serverId = -1;
	private long serverFilterId = -1;
	private String artistName;
	private String albumName;
	private String[] includeGenres;
	private boolean isExclude = true;
	
	public SelectFilter() {
	}
	
	/**
	 * Field-by-field copy; includeGenres is copied by reference, so both filters share one array
	 * and a change to its elements shows in both.
	 */
	public SelectFilter(SelectFilter copy) {
		this.serverId = copy.serverId;
		this.artistName = copy.artistName;
		this.albumName = copy.albumName;
		this.includeGenres = copy.includeGenres;
		this.isExclude = copy.isExclude;
		this.serverFilterId = copy.serverFilterId;
	}

	public long getServerId() {
		return serverId;
	}

	public void setServerId(long serverId) {
		this.serverId = serverId;
	}

	public long getServerFilterId() {
		return serverFilterId;
	}

	public void setServerFilterId(long serverFilterId) {
		this.serverFilterId = serverFilterId;
	}

	public String getArtistName() {
		return artistName;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String[] getIncludeGenres() {
		return includeGenres;
	}

	public void setIncludeGenres(String[] includeGenres) {
		this.includeGenres = includeGenres;
	}

	public boolean isExclude() {
		return isExclude;
	}

	public void setExclude(boolean isExclude) {
		this.isExclude = isExclude;
	}

}
