/*
 * Receives the name entered when the add dialog's OK button is pressed.
 */
package ch.garsator.upnpplayer.ui.widgets;

public interface AddActionListener {
	void nameCreated(String name);
}
