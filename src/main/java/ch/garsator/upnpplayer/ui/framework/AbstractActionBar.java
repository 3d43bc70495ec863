/*
 * Base for an action bar that holds the host activity and its list of entries, leaving subclasses
 * to mark one entry active and name the layout to inflate.
 */
package ch.garsator.upnpplayer.ui.framework;

import ch.garsator.upnpplayer.ui.component.ActionBarType;

import java.util.List;

public abstract class AbstractActionBar {
	protected AbstractActionBarEntry activeActionBarEntry;
	protected AbstractActivity baseView;
	protected List<AbstractActionBarEntry> actionbarEntries;
	
	public AbstractActionBar(AbstractActivity baseView, List<AbstractActionBarEntry> actionbarEntries){
		this.baseView = baseView;
		this.actionbarEntries = actionbarEntries;
	}
	
	public AbstractActionBarEntry getActiveActionBarEntry(){
		return this.activeActionBarEntry;
	}

	/**
	 * Returns null while no entry is active; nothing in this class assigns activeActionBarEntry.
	 */
	public ActionBarType getActiveActionBarType(){
		return this.activeActionBarEntry == null ? null : this.activeActionBarEntry.getType();
	}
	
	public abstract void activate(AbstractActionBarEntry abstractActionBarEntry);
	
	public abstract int getLayoutId();
}
