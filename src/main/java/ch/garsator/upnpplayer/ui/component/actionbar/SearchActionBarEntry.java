package ch.garsator.upnpplayer.ui.component.actionbar;

import ch.garsator.upnpplayer.ui.component.ActionBarType;
import ch.garsator.upnpplayer.ui.framework.AbstractActionBarEntry;

/**
 * GENERAL entry with no button of its own (id 0, as the EMPTY entries use), so it leaves the
 * playlist button to the playlist entry.
 */
public class SearchActionBarEntry extends AbstractActionBarEntry {

	@Override
	public ActionBarType getType() {
		return ActionBarType.GENERAL;
	}

	@Override
	public int getImageButtonId() {
		return 0;
	}
}
