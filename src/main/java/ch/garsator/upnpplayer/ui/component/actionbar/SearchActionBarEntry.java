package ch.garsator.upnpplayer.ui.component.actionbar;

import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.ui.component.ActionBarType;
import ch.garsator.upnpplayer.ui.framework.AbstractActionBarEntry;

/**
 * GENERAL entry whose image button id is action_bar_general_playlist.
 */
public class SearchActionBarEntry extends AbstractActionBarEntry {

	@Override
	public ActionBarType getType() {
		return ActionBarType.GENERAL;
	}

	@Override
	public int getImageButtonId() {
		return R.id.action_bar_general_playlist;
	}
}
