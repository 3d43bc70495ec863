/*
 * WebViewClient for WebViewActivity that shows a progress dialog while a page loads, hands some
 * links to other apps, and reports load errors in a dialog. The constructor opens the progress
 * dialog at once. onPageFinished or onReceivedError dismisses it, and cancelling it ends the
 * activity. The progress field is reset to null on dismissal, so a later start builds a fresh
 * dialog.
 */
package ch.garsator.upnpplayer.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import ch.garsator.upnpplayer.R;

class LoadingWebView extends WebViewClient {
	
	private Dialog dialog;
    private ProgressDialog progress;
    private WebViewActivity activity;

    public LoadingWebView(WebViewActivity activity, WebView view, String url) {
    	this.activity = activity;
    	startProgressDialog(view, url);
    }

    @Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning false lets the WebView load the URL itself; true means an external activity
		// took it.
		boolean urlHandled = false;
		if(url != null)
		{
			boolean startActivity = false;
			startActivity = startActivity || url.startsWith("market://");
			startActivity = startActivity || url.matches(".*en/Manual_.*.pdf");
			startActivity = startActivity || url.startsWith("mailto:");
			if(startActivity)
			{
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// Starts the activity from the WebView's context; if no installed app handles the
				// URI, this call throws ActivityNotFoundException.
				view.getContext().startActivity(myIntent);
				urlHandled = true;
			}
		}
		return urlHandled;
    }

    private void startProgressDialog(WebView view, String url) {
    	// Builds a dialog only when none is showing, so a second call during loading does not
    	// stack another one.
    	if (progress==null || !progress.isShowing()) {
    	    LayoutInflater factory = LayoutInflater.from(activity);
    		View progressDialogView = factory.inflate(R.layout.webview_progress, null);
    		
    		String msg = view.getContext().getString(R.string.msg_loading)+": "+url;
        	progress = new ProgressDialog(activity);
            progress.setView(progressDialogView);
            progress.setMessage(msg);
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
    			public void onCancel(DialogInterface dialog) {
    				dismissProgressDialog();
    				// Cancelling, for instance with the back key, stops waiting and closes the
    				// whole activity.
    				activity.endActivity();
    			}
            });
        	progress.show();
        }
    }

    /**
     *{@inheritDoc}
     */
	@Override
    public void onPageFinished(WebView view, String url) {
        // Scrolls to the top so the loaded page opens at its beginning.
        view.scrollTo(0, 0);
        dismissProgressDialog();
    }    

    /**
     *{@inheritDoc}
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    	// The progress dialog is dismissed first so it cannot cover the error dialog.
    	dismissProgressDialog();
    	
		LayoutInflater factory = LayoutInflater.from(activity);
		View dialogView = factory.inflate(R.layout.webview_dialog, null);
		
        TextView text = (TextView) dialogView.findViewById(R.id.webview_dialog_failed_text);
        text.setText(failingUrl+": "+description);

        Button button = (Button) dialogView.findViewById(R.id.webview_dialog_failed_button);
        button.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // dialog is assigned below before show(), so it is already set whenever
                        // this button can be clicked.
                        dialog.cancel();
                        activity.finish();
                    }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView);
		this.dialog = builder.create();
		this.dialog.show();
    }

    /**
     * The null check and reset make repeated calls do nothing, for instance a cancel followed by
     * an error.
     */
    private void dismissProgressDialog() {
        if (this.progress!=null) {
    		this.progress.dismiss();
    		this.progress = null;
        }
    }
}
