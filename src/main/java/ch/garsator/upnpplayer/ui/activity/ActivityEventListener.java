/*
 * Callbacks that let other components supply dialogs and context-menu handling to MainActivity,
 * which forwards each of these events to every registered listener.
 */
package ch.garsator.upnpplayer.ui.activity;

import android.app.Dialog;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

public interface ActivityEventListener {
	public Dialog onCreateDialog(int id);
	public boolean onContextItemSelected(MenuItem item);
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo);
}
