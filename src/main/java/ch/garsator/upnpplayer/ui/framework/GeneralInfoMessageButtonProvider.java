/*
 * Appends a navigation button to the info area for two message types: an empty library leads to
 * the server screen and an empty play queue to the playlist screen. Buttons call loadContent on
 * the activity given to setBaseView, which must be set before a click.
 */
package ch.garsator.upnpplayer.ui.framework;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import ch.garsator.upnpplayer.ui.activity.MainActivity;
import ch.garsator.upnpplayer.ui.component.Content;
import ch.garsator.upnpplayer.ui.component.UPnPPlayerInfoMessageTypes;

public class GeneralInfoMessageButtonProvider {
	
	private MainActivity baseView;
	
	public void setBaseView(MainActivity baseView){
		this.baseView = baseView;
	}	
	
	public void addButton(LinearLayout infoArea, InfoMessageInformation infoInformation, InfoMessageType typeToDisplay) {
		// The cast requires a UPnPPlayerInfoMessageTypes value; other values of that enum add no
		// button.
		switch((UPnPPlayerInfoMessageTypes) typeToDisplay) {
			case NO_SONGS_IN_LIBRARIES:
				this.addButtonForEmptyLibraries(infoArea);
				break;
			case NO_SONGS_IN_PLAYQUEUE:
				this.addButtonForEmptyPlayqueue(infoArea);
				break;
			default:
				break;
		}		
	}
	
	protected void addButtonForEmptyLibraries(LinearLayout infoArea){
		this.createButton(infoArea, "Switch to Sources", new GoToSourcesTab());
	}
	
	protected void addButtonForEmptyPlayqueue(LinearLayout infoArea){
		this.createButton(infoArea, "Switch to Library", new GoToLibrariesTab());
	}
	
	protected Button createButton(LinearLayout infoArea, String text, View.OnClickListener btnListener){
		Button btn = new Button(infoArea.getContext());
		btn.setText(text);		
		btn.setOnClickListener(btnListener);		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are in pixels: 10 on the right only.
		layoutParams.setMargins(0, 0, 10, 0);
		layoutParams.gravity = Gravity.RIGHT;
		infoArea.addView(btn,layoutParams);
		return btn;
	}
	
	protected class GoToSourcesTab implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Switching content destroys the current one and rebuilds the info area for the new
			// screen.
			baseView.loadContent(Content.SERVER);
		}
	}
	
	protected class GoToLibrariesTab implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			baseView.loadContent(Content.PLAYLIST);
		}
	}
}
