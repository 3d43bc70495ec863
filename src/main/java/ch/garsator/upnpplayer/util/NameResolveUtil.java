package ch.garsator.upnpplayer.util;

import android.util.Log;

import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.dto.DtoServer;
import ch.garsator.upnpplayer.dto.MediaServer;
import ch.garsator.upnpplayer.util.upnp.MediaServerUtil;

import java.net.MalformedURLException;
import java.net.URL;

public class NameResolveUtil {
	
	private static final String LOG_TAG = "NameResolveUtil";
	
	/**
	 * Returns the given URL with its host replaced by the host of the media
	 * server's descriptor URL, or by the configured host name of the server,
	 * if one is set.
	 * 
	 * @param urlToResolve the URL whose host is replaced
	 * @param serverId the id of the server the URL belongs to
	 * @return the resolved URL, or the given URL if nothing could be resolved
	 */
	public static final URL resolveURL(URL urlToResolve, long serverId) {
		DtoServer serverDto = GarsatorUPnPPlayerApplication.getInstance()
				.getServerInfoCache().getServerDto(serverId);

		URL resolvedURL = urlToResolve;
		MediaServer mediaServerEntry = MediaServerUtil
				.getMediaServerForServerDto(serverDto);
		// With no matching media server, including for an unknown server id, the URL stays
		// unchanged here.
		if (mediaServerEntry != null) {
			URL mediaServerUrl = mediaServerEntry.getDevice().getIdentity()
					.getDescriptorURL();
			try {
				resolvedURL = new URL(urlToResolve.getProtocol(),
						mediaServerUrl.getHost(), urlToResolve.getPort(),
						urlToResolve.getFile());
			} catch (MalformedURLException ex) {
				// On failure the URL from before this step is kept.
				Log.w(LOG_TAG, "Could not create resolved URL from mediaServer info!",
						ex);
			}
		}

		// a configured host name takes precedence over the media server info
		if (serverDto != null && serverDto.getHostName() != null
				&& serverDto.getHostName().length() > 0) {
			try {
				resolvedURL = new URL(urlToResolve.getProtocol(),
						serverDto.getHostName(), urlToResolve.getPort(),
						urlToResolve.getFile());
			} catch (MalformedURLException ex) {
				Log.w(LOG_TAG, "Could not create resolved URL!", ex);
				// Here a failure returns the original URL, dropping any host taken from the media
				// server.
				return urlToResolve;
			}
		}
		return resolvedURL;
	}
}
