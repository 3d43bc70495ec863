/*
 * Shows a one-off confirmation dialog with an info text and an OK button that runs a given action.
 * The short form shows the cancel button and keeps the layout's own title; the long form can hide
 * cancel and replace the title.
 */
package ch.garsator.upnpplayer.ui.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ch.garsator.upnpplayer.R;

/**
 * This will open a confirm dialog with the given parameters.
 * 
 */
public class ConfirmDialog {

	public static void openConfirmDialog(Activity baseActivity, String infoText,
			Runnable doOnOk) {
		openConfirmDialog(baseActivity, infoText, doOnOk, true, null);
	}

	public static void openConfirmDialog(Activity baseActivity, String infoText,
			Runnable doOnOk, boolean showCancel, String alternativeTitle) {
		View dialogView = LayoutInflater.from(baseActivity).inflate(
				R.layout.confirm_dialog, null);
		
		// A null title leaves the layout's default title text in place.
		if(alternativeTitle != null) {
			TextView title = (TextView) dialogView.findViewById(R.id.confirm_title);
			title.setText(alternativeTitle);
		}

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(baseActivity);
		dialogBuilder.setView(dialogView);
		final AlertDialog dialog = dialogBuilder.create();

		Button okBtn = (Button) dialogView.findViewById(R.id.confirm_ok);
		Button cancelBtn = (Button) dialogView.findViewById(R.id.confirm_cancel);
		if (!showCancel) {
			// GONE also frees the button's space in the layout.
			cancelBtn.setVisibility(View.GONE);
		}

		TextView info = (TextView) dialogView.findViewById(R.id.confirm_info);
		info.setText(infoText);

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed first, then the action runs; a null action only closes the
				// dialog.
				dialog.cancel();
				if (doOnOk != null) {
					doOnOk.run();
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.show();
	}
}
