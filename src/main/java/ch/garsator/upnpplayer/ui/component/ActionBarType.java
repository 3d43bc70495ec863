/*
 * Kinds of action bar, each tied to the layout resource that ActionBar inflates when switching to
 * that kind.
 */
package ch.garsator.upnpplayer.ui.component;

import ch.garsator.upnpplayer.R;

public enum ActionBarType {
	GENERAL(R.layout.action_bar_general),
	EMPTY(R.layout.action_bar_empty),
	;
	
	private int id;
	
	private ActionBarType(int id){
		this.id = id;
	}
	
	public int getId(){
		return this.id;
	}
}
