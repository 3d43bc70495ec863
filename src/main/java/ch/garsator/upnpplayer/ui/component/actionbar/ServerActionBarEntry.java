/*
 * GENERAL action bar entry for the server image button; like the player and playlist entries, it
 * inherits the image getters unchanged.
 */
package ch.garsator.upnpplayer.ui.component.actionbar;

import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.ui.component.ActionBarType;
import ch.garsator.upnpplayer.ui.framework.AbstractActionBarEntry;

public class ServerActionBarEntry extends AbstractActionBarEntry {

	@Override
	public ActionBarType getType() {
		return ActionBarType.GENERAL;
	}

	@Override
	public int getImageButtonId() {
		return R.id.action_bar_general_server;
	}
}
