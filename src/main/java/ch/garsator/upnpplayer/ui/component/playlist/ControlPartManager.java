/*
 * Connects the playlist screen's action buttons and song-download widgets to the current mode held
 * by a ModeManager. init must run first: it looks up the buttons and progress views in the mode
 * manager's base view, gives each button a click listener that forwards to the mode's matching
 * execute method, and registers a download listener with the shared download context.
 * updateControlPart shows or hides the two control panels for the playlist context's song
 * selection mode, then shows only the buttons the current mode reports as handled. The download
 * listener swaps the download button for a progress row while songs download and restores it at
 * the end. onDestroy removes that listener again.
 */
package ch.garsator.upnpplayer.ui.component.playlist;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.Messages;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.context.download.DownloadContext;
import ch.garsator.upnpplayer.context.download.DownloadEvent;
import ch.garsator.upnpplayer.context.download.DownloadListener;
import ch.garsator.upnpplayer.context.download.DownloadListenerAdapter;
import ch.garsator.upnpplayer.context.download.DownloadType;
import ch.garsator.upnpplayer.context.playlist.PlaylistContext;

public class ControlPartManager {

    /**
     * Its song selection mode decides which control panels updateControlPart shows.
     */
    private PlaylistContext context = GarsatorUPnPPlayerApplication.getInstance().getPlaylistContext();

    private ImageButton addPlaylistBtn;

    private ImageButton playPlaylistBtn;
    private ImageButton editPlaylistBtn;
    private ImageButton downloadPlaylistBtn;
    private ImageButton clearPlaylistBtn;

    private ProgressBar downloadProgress;
    private TextView downloadProgressEndTime;
    /**
     * Shared download context; the listener added to it in init is removed from it in onDestroy.
     */
    private DownloadContext dlContext = GarsatorUPnPPlayerApplication.getInstance().getDownloadContext();
    /**
     * Kept in a field so onDestroy can remove the same instance that init registered.
     */
    private DownloadListener dlListener;

    /**
     * Set in init and read again on every click and download event, so handlers always act on
     * whatever mode is current at that moment.
     */
    private ModeManager modeMgr;

    /**
     * Must run before updateControlPart, any click or onDestroy, since those use the fields
     * assigned here; each call also registers one more download listener.
     */
    public void init(ModeManager modeMgr) {
        this.modeMgr = modeMgr;

        addPlaylistBtn = (ImageButton) modeMgr.getBaseView().findViewById(R.id.playlist_button_add);
        addPlaylistBtn.setOnClickListener(new AddAction());

        playPlaylistBtn = (ImageButton) modeMgr.getBaseView().findViewById(R.id.playlist_button_play);
        playPlaylistBtn.setOnClickListener(new PlayAction());

        editPlaylistBtn = (ImageButton) modeMgr.getBaseView().findViewById(R.id.playlist_button_edit);
        editPlaylistBtn.setOnClickListener(new EditAction());

        downloadPlaylistBtn = (ImageButton) modeMgr.getBaseView().findViewById(R.id.playlist_button_download);
        downloadPlaylistBtn.setOnClickListener(new DownloadAction());
        clearPlaylistBtn = (ImageButton) modeMgr.getBaseView().findViewById(R.id.playlist_button_clear);
        clearPlaylistBtn.setOnClickListener(new ClearAction());

        // The progress bar sits inside a LinearLayout that the download callbacks show and hide
        // along with it.
        downloadProgress = (ProgressBar) modeMgr.getBaseView().findViewById(R.id.playlist_download_progress);
        downloadProgressEndTime = (TextView) modeMgr.getBaseView().findViewById(R.id.playlist_download_progress_endtime);

        dlListener = new PlaylistDownloadListener();
        dlContext.addDownloadListener(dlListener);
    }

    /**
     * Works in two passes: panel visibility from the selection mode, then button visibility from
     * the mode's handled actions. For example, PLAYQUEUE hides the playlist panel but keeps the
     * button panel, while PLAYLIST shows both. A selection mode not matched by the switch leaves
     * both panels as they were.
     */
    public void updateControlPart() {
        switch (context.getSongSelectionMode()) {
            case RANDOM:
                modeMgr.getBaseView().findViewById(R.id.playlist_control_panel).setVisibility(View.GONE);
                modeMgr.getBaseView().findViewById(R.id.button_control_panel).setVisibility(View.GONE);
                break;
            case DIRECT_PLAY:
                modeMgr.getBaseView().findViewById(R.id.playlist_control_panel).setVisibility(View.GONE);
                modeMgr.getBaseView().findViewById(R.id.button_control_panel).setVisibility(View.GONE);
                break;
            case PLAYQUEUE:
                modeMgr.getBaseView().findViewById(R.id.playlist_control_panel).setVisibility(View.GONE);
                modeMgr.getBaseView().findViewById(R.id.button_control_panel).setVisibility(View.VISIBLE);
                break;
            case PLAYLIST:
                modeMgr.getBaseView().findViewById(R.id.playlist_control_panel).setVisibility(View.VISIBLE);
                modeMgr.getBaseView().findViewById(R.id.button_control_panel).setVisibility(View.VISIBLE);
                break;
        }

        // All five buttons are hidden first so that none stays visible from a previous mode; the
        // loop below turns back on only the handled ones.
        addPlaylistBtn.setVisibility(View.GONE);

        clearPlaylistBtn.setVisibility(View.GONE);
        downloadPlaylistBtn.setVisibility(View.GONE);
        editPlaylistBtn.setVisibility(View.GONE);
        playPlaylistBtn.setVisibility(View.GONE);

        // If the mode returns ADD and PLAY, only those two buttons end up visible; an action
        // listed twice just sets the same button visible again.
        for (ButtonActions action : modeMgr.getMode().handledActions()) {
            switch (action) {
            case ADD:
                addPlaylistBtn.setVisibility(View.VISIBLE);
                break;
            case CLEAR:
                clearPlaylistBtn.setVisibility(View.VISIBLE);
                break;
            case DOWNLOAD:
                downloadPlaylistBtn.setVisibility(View.VISIBLE);
                break;
            case EDIT:
                editPlaylistBtn.setVisibility(View.VISIBLE);
                break;
            case PLAY:
                playPlaylistBtn.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * After this call the download context no longer reaches this manager, so download events stop
     * updating these views.
     */
    public void onDestroy() {
        dlContext.removeDownloadListener(dlListener);
    }

    /**
     * Each click handler looks up the mode when clicked and passes it the base view.
     */
    private class AddAction implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            modeMgr.getMode().executeAddAction(modeMgr.getBaseView());
        }
    }

    private class PlayAction implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            modeMgr.getMode().executePlayAction(modeMgr.getBaseView());
        }
    }

    private class EditAction implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            modeMgr.getMode().executeEditAction(modeMgr.getBaseView());
        }
    }

    private class DownloadAction implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            modeMgr.getMode().executeDownloadAction(modeMgr.getBaseView());
        }
    }

    private class ClearAction implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            modeMgr.getMode().executeClearAction(modeMgr.getBaseView());
        }
    }

    /**
     * Reacts only to SONGS_DOWNLOAD events, as isInterestedIn reports. Each callback wraps its
     * view changes in runOnUiThread because Android views may only be changed on the UI thread.
     */
    private class PlaylistDownloadListener extends DownloadListenerAdapter {
        @Override
        public boolean isInterestedIn(DownloadType type) {
            return DownloadType.SONGS_DOWNLOAD == type;
        }

        @Override
        public void downloadFinished(DownloadEvent event) {
            // On finish the download button comes back, the progress bar, its parent row and the
            // time label are hidden, and a short toast reports completion.
            modeMgr.getBaseView().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadPlaylistBtn.setVisibility(View.VISIBLE);
                    downloadProgress.setVisibility(View.GONE);
                    ((LinearLayout) downloadProgress.getParent()).setVisibility(View.GONE);
                    // The parent LinearLayout is hidden as well so that the whole progress row
                    // collapses, not just the bar.
                    downloadProgressEndTime.setVisibility(View.GONE);

                    // Asks the button's container to measure and lay out again after the
                    // visibility changes above.
                    downloadPlaylistBtn.getParent().requestLayout();
                    Toast.makeText(GarsatorUPnPPlayerApplication.getInstance().getApplicationContext(),
                            Messages.getString(R.string.songs_downloading_finished), Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void downloadStarted(DownloadEvent event) {
            modeMgr.getBaseView().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Swaps the button for the progress row only while the button is visible. If
                    // it is hidden, for example because the mode does not handle DOWNLOAD, the row
                    // stays hidden, but the bar and label are still reset below.
                    if (downloadPlaylistBtn.getVisibility() == View.VISIBLE) {
                        downloadPlaylistBtn.setVisibility(View.GONE);
                        ((LinearLayout) downloadProgress.getParent()).setVisibility(View.VISIBLE);
                        downloadProgress.setVisibility(View.VISIBLE);
                        downloadProgressEndTime.setVisibility(View.VISIBLE);

                        downloadPlaylistBtn.getParent().requestLayout();
                    }

                    // Starts from an empty bar and a placeholder time until the first progress
                    // event arrives.
                    downloadProgress.setProgress(0);
                    downloadProgressEndTime.setText("--:--");
                }
            });
        }

        @Override
        public void downloadProgress(final DownloadEvent event) {
            modeMgr.getBaseView().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Same swap as in downloadStarted, so a progress event that arrives without a
                    // start event still reveals the progress row.
                    if (downloadPlaylistBtn.getVisibility() == View.VISIBLE) {
                        downloadPlaylistBtn.setVisibility(View.GONE);
                        ((LinearLayout) downloadProgress.getParent()).setVisibility(View.VISIBLE);
                        downloadProgress.setVisibility(View.VISIBLE);
                        downloadProgressEndTime.setVisibility(View.VISIBLE);
                        downloadPlaylistBtn.getParent().requestLayout();
                    }
                    // Bar and label take the event's percentage and remaining-time text as given.
                    downloadProgress.setProgress(event.getProgress().getPercentage());
                    downloadProgressEndTime.setText(event.getProgress().getTimeTillEnd());
                }
            });
        }

        @Override
        public void downloadFailed(DownloadEvent event) {
            modeMgr.getBaseView().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Failure restores the same widgets as downloadFinished but shows the failure
                    // message.
                    downloadPlaylistBtn.setVisibility(View.VISIBLE);
                    downloadProgress.setVisibility(View.GONE);
                    ((LinearLayout) downloadProgress.getParent()).setVisibility(View.GONE);
                    downloadProgressEndTime.setVisibility(View.GONE);
                    downloadPlaylistBtn.getParent().requestLayout();
                    Toast.makeText(GarsatorUPnPPlayerApplication.getInstance().getApplicationContext(),
                            Messages.getString(R.string.songs_downloading_failed), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
