/*
 * Same shape as the about entry: type EMPTY, with 0, Android's null resource id, returned for the
 * button and both images.
 */
package ch.garsator.upnpplayer.ui.component.actionbar;

import ch.garsator.upnpplayer.ui.component.ActionBarType;
import ch.garsator.upnpplayer.ui.framework.AbstractActionBarEntry;

public class HomeActionBarEntry extends AbstractActionBarEntry {

	@Override
	public ActionBarType getType() {
		return ActionBarType.EMPTY;
	}

	@Override
	public int getImageButtonId() {
		return 0;
	}

	@Override
	public int getActiveImage() {
		return 0;
	}

	@Override
	public int getInactiveImage() {
		return 0;
	}
}
