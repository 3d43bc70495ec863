/*
 * One action bar entry: subclasses supply its type and button id and may override the default
 * active and inactive selector drawables.
 */
package ch.garsator.upnpplayer.ui.framework;

import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.ui.component.ActionBarType;

public abstract class AbstractActionBarEntry {
	public abstract ActionBarType getType();
	
	public int getActiveImage(){
		return R.drawable.tab_selector_active;
	}
	
	public int getInactiveImage(){
		return R.drawable.tab_selector_inactive;
	}
	
	public abstract int getImageButtonId();
}
