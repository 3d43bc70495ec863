/*
 * Contract for browsing a media server: set the server and control point, then call loadData with
 * a listener.
 */
package ch.garsator.upnpplayer.context.download.tagsync.upnp;

import ch.garsator.upnpplayer.dto.MediaServer;

import org.teleal.cling.controlpoint.ControlPoint;

public interface NavigationStrategy
{

	public void loadData(MediaServerDataLoaderListener loadingListener);

	public void setControlPoint(ControlPoint controlPoint);

	public void setMediaServer(MediaServer mediaServer);

}
