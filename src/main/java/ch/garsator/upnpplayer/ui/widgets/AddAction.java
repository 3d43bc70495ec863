/*
 * Shows a dialog with a title and a name field and hands the entered name to a listener. execute
 * builds a new dialog on each call and stores it and the field for the click handlers, so it must
 * run before either button is clicked.
 */
package ch.garsator.upnpplayer.ui.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ch.garsator.upnpplayer.R;

public class AddAction {

	private String titleName;
	private AddActionListener listener;
	private EditText editText;
	private Dialog dialog;

	public AddAction(AddActionListener listener, String titlename) {
		this.listener = listener;
		this.titleName = titlename;
	}

	public void execute(Activity baseActivity) {
		View dialogView = LayoutInflater.from(baseActivity).inflate(
				R.layout.add_playlist_dialog, null);

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(baseActivity);
		dialogBuilder.setView(dialogView);

		dialog = dialogBuilder.create();

		TextView title = (TextView) dialogView
				.findViewById(R.id.add_playlist_title);
		title.setText(titleName);

		editText = (EditText) dialogView.findViewById(R.id.add_playlist_name);

		Button okBtn = (Button) dialogView.findViewById(R.id.add_playlist_ok);
		Button cancelBtn = (Button) dialogView
				.findViewById(R.id.add_playlist_cancel);

		okBtn.setOnClickListener(new OkAction());
		cancelBtn.setOnClickListener(new CancelAction());

		dialog.show();
	}

	private class OkAction implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Editable text = editText.getText();
			// The text goes to the listener exactly as typed, empty included, before the dialog is
			// closed.
			listener.nameCreated(text.toString());

			if (dialog != null) {
				dialog.cancel();
			}
		}
	}

	private class CancelAction implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Cancel closes the dialog without notifying the listener.
			if (dialog != null) {
				dialog.cancel();
			}
		}
	}
}
