/*
 * Activity that takes all of its behavior from MainActivity and adds nothing.
 */
package ch.garsator.upnpplayer;

import ch.garsator.upnpplayer.ui.activity.MainActivity;

public class GarsatorUPnPPlayer extends MainActivity {

}
