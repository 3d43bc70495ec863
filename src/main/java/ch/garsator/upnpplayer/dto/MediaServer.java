/*
 * Wraps a Cling RemoteDevice, giving its UDN identifier string as the server id and its friendly
 * name as the display text.
 */
package ch.garsator.upnpplayer.dto;

import org.teleal.cling.model.meta.RemoteDevice;

public class MediaServer {
    private RemoteDevice device;

    public MediaServer(final RemoteDevice device) {
        this.device = device;
    }

    public RemoteDevice getDevice() {
        return device;
    }
    
    public String getServerId() {
        return getDevice().getIdentity().getUdn().getIdentifierString();
    }
    
    /**
     * Retrieve the friendly name of the device
     */
    @Override
    public String toString() {
        return device.getDetails().getFriendlyName();
    }
}
