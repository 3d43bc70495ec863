/*
 * Shows one level of a library filter path as a list, with a path line, three sort buttons and
 * hint lines. Clicks, the back button, finished server synchronisations and play-queue changes all
 * call updateItemList. That method builds the current element's cursor on a worker thread and
 * binds it to the views on the UI thread. A ModeManager created in onCreate decides what clicks do
 * and which rows count as already in the list. onCreate has to run before anything else here, and
 * onDestroy removes the listeners it added.
 */
package ch.garsator.upnpplayer.ui.component.playlist;

import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.context.download.DownloadContext;
import ch.garsator.upnpplayer.context.download.DownloadEvent;
import ch.garsator.upnpplayer.context.download.DownloadListenerAdapter;
import ch.garsator.upnpplayer.context.download.DownloadType;
import ch.garsator.upnpplayer.context.player.Player;
import ch.garsator.upnpplayer.context.player.PlayerEvent;
import ch.garsator.upnpplayer.context.player.PlayerEventListener;
import ch.garsator.upnpplayer.context.playlist.DisplayMode;
import ch.garsator.upnpplayer.context.playlist.PlaylistContext;
import ch.garsator.upnpplayer.context.playlist.ServerOrServerFilterNotFoundException;
import ch.garsator.upnpplayer.context.playlist.ServerSelectionMode;
import ch.garsator.upnpplayer.context.playlist.filterpath.DBBasedFilterPathElement;
import ch.garsator.upnpplayer.context.playlist.filterpath.FilterPathElement;
import ch.garsator.upnpplayer.dto.DtoServerFilter;
import ch.garsator.upnpplayer.ui.component.UPnPPlayerInfoMessageTypes;
import ch.garsator.upnpplayer.ui.component.actionbar.PlaylistActionBarEntry;
import ch.garsator.upnpplayer.ui.framework.AbstractContent;
import ch.garsator.upnpplayer.ui.framework.InfoMessageType;

import java.util.List;

/**
 * Screen content for the playlist layout; almost every field is assigned in onCreate, so the other
 * methods assume onCreate has already run.
 */
public class PlaylistContent extends AbstractContent<PlaylistActionBarEntry> {

    /**
     * Its current mode handles item clicks, tells whether song selection is allowed and answers
     * the in-list queries; it is also handed to the shared playlist context.
     */
    private ModeManager modeMgr;

    // view model elements
    private PlaylistContext context;
    /**
     * Used only to add and remove the listener that reloads the list after a server
     * synchronisation.
     */
    private DownloadContext dlContext;

    /**
     * Its play-queue changes trigger a list reload through the internal listener.
     */
    private Player player;

    // view elements
    private PlaylistActionBarEntry actionBarEntry;

    private ListView itemListView;
    private TextView playlistPath;

    /**
     * Holds the artist, album and all buttons, whose visibility and active look come from the
     * displayed filter path element.
     */
    private LinearLayout serverModePanel;

    private ImageButton albumBtn;
    private ImageButton artistBtn;
    private ImageButton allBtn;

    /**
     * Element whose list is on screen; set only on the UI thread after its adapter is created, so
     * it stays null until the first load finishes and can lag behind the context's current element
     * while a load runs.
     */
    private FilterPathElement currentFilterPathElement;

    /**
     * Kept in fields so onDestroy can remove the same instances that onCreate registered.
     */
    private SynchronizedServerListener synchronizedServerListener;
    private InternalPlayerEventListener internPlayerEventListener;

    // static elements
    private static InfoMessageType interestedMsg = UPnPPlayerInfoMessageTypes.NO_SONGS_IN_LIBRARIES;

    // **************************************************************************************************************
    // Abstract element getters
    // **************************************************************************************************************

    @Override
    public int getLayoutId() {
        return R.layout.playlist;
    }

    // **************************************************************************************************************
    // Lifecycle management
    // **************************************************************************************************************

    public PlaylistContent() {
        // The contexts and player are shared application-wide objects that outlive this content,
        // which is why its listeners must be removed again in onDestroy.
        context = GarsatorUPnPPlayerApplication.getInstance().getPlaylistContext();
        dlContext = GarsatorUPnPPlayerApplication.getInstance().getDownloadContext();
        player = GarsatorUPnPPlayerApplication.getInstance().getPlayer();
    }

    // **************************************************************************************************************
    // Public methods
    // **************************************************************************************************************

    /**
     * Init the different basic view elements
     */
    @Override
    public void onCreate() {
        // Called with 0 before any hint is added, the same way updateHintLine() begins.
        updateHintLine(0);

        synchronizedServerListener = new SynchronizedServerListener();
        dlContext.addDownloadListener(synchronizedServerListener);

        internPlayerEventListener = new InternalPlayerEventListener();
        player.addPlayerEventListener(internPlayerEventListener);

        // care for the path text
        playlistPath = (TextView) baseView.findViewById(R.id.playlist_path);

        // set handler for the server mode buttons
        serverModePanel = (LinearLayout) baseView.findViewById(R.id.playlist_server_mode);

        artistBtn = (ImageButton) serverModePanel.findViewById(R.id.playlist_server_mode_artist);
        artistBtn.setOnClickListener(new SelectionModeSelectedAction());

        albumBtn = (ImageButton) serverModePanel.findViewById(R.id.playlist_server_mode_album);
        albumBtn.setOnClickListener(new SelectionModeSelectedAction());

        allBtn = (ImageButton) serverModePanel.findViewById(R.id.playlist_server_mode_all);
        allBtn.setOnClickListener(new SelectionModeSelectedAction());

        // initialise the list of sources
        itemListView = (ListView) baseView.findViewById(R.id.playlist_sourcelist);
        // Multiple choice mode lets several rows show a checked state at the same time.
        itemListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // One class handles both short and long clicks, each through its own instance.
        itemListView.setOnItemClickListener(new ItemSelectedAction());
        itemListView.setOnItemLongClickListener(new ItemSelectedAction());

        // The manager must exist before the reload below reaches the UI thread, because both the
        // click handlers and updateServerModeButtons ask it for the current mode.
        modeMgr = new ModeManager();

        modeMgr.init(this);

        // Only starts the background load and returns at once, so the two calls below run before
        // the list is bound.
        updateItemList();
        modeMgr.updatePlayListSelection();
        modeMgr.updateModeButtonPresentation();

        // Registers the manager with the shared context so code outside this screen can reach it.
        context.setModeMgr(modeMgr);
    }

    @Override
    public void onDestroy() {
        // the element is set once the first load reaches the UI thread and may not be there yet
        if (currentFilterPathElement != null) {
            // Drops the adapter and saves the first visible row, so a later load can restore the
            // scroll through setSelectionFromTop.
            currentFilterPathElement.clearAdapter();
            currentFilterPathElement.setPosition(itemListView.getFirstVisiblePosition());
        }

        modeMgr.onDestroy();

        // Without this, later synchronisations and queue changes would keep reloading a destroyed
        // screen.
        dlContext.removeDownloadListener(synchronizedServerListener);
        player.removePlayerEventListener(internPlayerEventListener);
    }

    @Override
    public PlaylistActionBarEntry getActionBarEntry() {
        // Created lazily on first request; every later call returns the same instance.
        if (actionBarEntry == null) {
            actionBarEntry = new PlaylistActionBarEntry();
        }
        return actionBarEntry;
    }

    /**
     * Returns null until the first load has reached the UI thread.
     */
    public FilterPathElement getCurrentFilterPathElement() {
        return currentFilterPathElement;
    }

    /**
     * Redraws the current rows without re-querying, for example so in-list markers change after a
     * selection.
     */
    public void itemDataChanged() {
        // The adapter is created only in the UI part of updateItemList and dropped again when the
        // path moves on, so the element can be without one.
        if (currentFilterPathElement != null && currentFilterPathElement.getCursorAdapter() != null) {
            // notify the adapter
            currentFilterPathElement.getCursorAdapter().notifyDataSetChanged();
        }
    }

    // **************************************************************************************************************
    // Abstract content methods
    // **************************************************************************************************************

    @Override
    public InfoMessageType getInterestedInfoMessageType(List<UPnPPlayerInfoMessageTypes> activeMessageTypes) {
        // Only the no-songs-in-libraries message interests this screen, and only while it is
        // active; otherwise null is returned.
        return activeMessageTypes.contains(PlaylistContent.interestedMsg) ? PlaylistContent.interestedMsg : null;
    }

    /**
     * Below the top, one path level is removed and the list reloaded; returning true consumes the
     * back press, while false at the top leaves it to the caller.
     */
    @Override
    public boolean backButtonPressed() {
        // back within the filter path
        if (!context.isAtTop()) {
            context.removeLastFilterPathElement();

            updateItemList();

            return true;
        }

        return false;
    }

    // **************************************************************************************************************
    // Private classes
    // **************************************************************************************************************

    private class ItemSelectedAction implements android.widget.AdapterView.OnItemClickListener,
            AdapterView.OnItemLongClickListener {

        /**
         * Saves the scroll position, then lets the current mode handle the long click; its result
         * tells the list whether the click was consumed.
         */
        @Override
        public boolean onItemLongClick(AdapterView<?> l, View v, int position, long id) {
            if (currentFilterPathElement != null) {
                // backup the actual position
                currentFilterPathElement.setPosition(itemListView.getFirstVisiblePosition());
            }

            return modeMgr.getMode().onItemLongClick(currentFilterPathElement, l, v, position, id);
        }

        @Override
        public void onItemClick(AdapterView<?> l, View v, int position, long id) {
            // Saving the position first means that coming back to this level later restores the
            // same scroll.
            if (currentFilterPathElement != null) {
                // backup the actual position
                currentFilterPathElement.setPosition(itemListView.getFirstVisiblePosition());
            }

            // The mode returns a new element to navigate into, or null when it handled the click
            // in place and the path stays as it is.
            FilterPathElement newElement = modeMgr.getMode().onClickOnEntry(currentFilterPathElement, l, v, position,
                    id);
            if (newElement != null) {
                // The element is pushed onto the context's path, and the reload then shows it.
                context.addFilterPathElement(newElement);

                updateItemList();
            }
        }
    }

    /**
     * Handles the three sort buttons by changing the sort of the displayed element and reloading
     * it.
     */
    private class SelectionModeSelectedAction implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // cancel any pending touch on the list
            itemListView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_CANCEL, 0, 0, 0));

            // The pressed view is matched by reference against the three button fields.
            if (v == albumBtn) {
                currentFilterPathElement.sortButtonPressed(ServerSelectionMode.ALBUM);
            } else if (v == artistBtn) {
                currentFilterPathElement.sortButtonPressed(ServerSelectionMode.ARTIST);
            } else if (v == allBtn) {
                currentFilterPathElement.sortButtonPressed(ServerSelectionMode.ALL);
            }

            // update the button state
            updateServerModeButtons();

            updateItemList();
        }
    }

    /**
     * Reacts only to server synchronisation downloads, so data from a finished sync appears in the
     * list.
     */
    private class SynchronizedServerListener extends DownloadListenerAdapter {

        @Override
        public boolean isInterestedIn(DownloadType type) {
            return (type == DownloadType.SERVER_SYNCHRONISATION);
        }

        @Override
        public void downloadFinished(DownloadEvent event) {
            // Safe from any thread, because updateItemList always moves its view work onto the UI
            // thread.
            updateItemList();
        }
    }

    /**
     * Only play-queue changes matter to this screen; every other player callback does nothing.
     */
    private class InternalPlayerEventListener implements PlayerEventListener {

        @Override
        public void onSongSuccessfullStarted(PlayerEvent event) {

        }

        @Override
        public void updateDisplay(PlayerEvent event) {

        }

        @Override
        public void updateProgress(PlayerEvent event) {

        }

        @Override
        public void onSongProviderChanged(PlayerEvent event) {

        }

        @Override
        public void onPlayerStateChanged(PlayerEvent event) {

        }

        @Override
        public void onPlayQueueChanged(PlayerEvent event) {
            // Reloading rebuilds the rows so their in-queue markers match the new queue.
            updateItemList();

        }

        @Override
        public void onSongChanged(PlayerEvent event) {

        }

        @Override
        public void onFailure(PlayerEvent event) {

        }

    }

    // **************************************************************************************************************
    // View update methods
    // **************************************************************************************************************

    public void updateServerModeButtons() {
        // The all button is shown only when the current mode allows selecting songs; otherwise it
        // is GONE whatever the element reports.
        if (modeMgr.getMode().allowSongSelection()) {
            // update the visibility
            allBtn.setVisibility(currentFilterPathElement.getAllBtnVisibility());
        } else {
            allBtn.setVisibility(View.GONE);
        }
        artistBtn.setVisibility(currentFilterPathElement.getArtistBtnVisibility());
        albumBtn.setVisibility(currentFilterPathElement.getAlbumBtnVisibility());

        // update the selection state
        if (currentFilterPathElement.isAllButtonActive()) {
            allBtn.setBackgroundResource(R.drawable.songs_all_active);
        } else {
            allBtn.setBackgroundResource(R.drawable.songs_all);
        }

        if (currentFilterPathElement.isArtistButtonActive()) {
            artistBtn.setBackgroundResource(R.drawable.songs_artist_active);
        } else {
            artistBtn.setBackgroundResource(R.drawable.songs_artist);
        }

        if (currentFilterPathElement.isAlbumButtonActive()) {
            albumBtn.setBackgroundResource(R.drawable.songs_album_active);
        } else {
            albumBtn.setBackgroundResource(R.drawable.songs_album);
        }
    }

    /**
     * Handed to each adapter; every query asks the mode current at call time, so a mode switch
     * changes the answers without a new adapter.
     */
    private IsSongInPlaylist songInPlayListSelector = new IsSongInPlaylist() {

        @Override
        public boolean isInPlayList(long playListEntryId) {
            return modeMgr.getMode().isInList(playListEntryId);
        }

        @Override
        public boolean hasArtistSongsInPlayList(String artist, long serverId) {
            return modeMgr.getMode().hasArtistSongsInList(artist, serverId);
        }

        @Override
        public boolean hasAlbumSongsInPlayList(String album, long serverId) {
            return modeMgr.getMode().hasAlbumSongsInList(album, serverId);
        }

        @Override
        public boolean hasServerFilterSongsInList(DtoServerFilter serverFilter) {
            return modeMgr.getMode().hasServerFilterSongsInList(serverFilter);
        }
    };

    /**
     * Loads the list for the current filter path: the worker thread takes the element and prepares
     * its cursor, and all view work, including setting currentFilterPathElement, then runs in
     * runOnUiThread. Each call starts a new thread.
     */
    public void updateItemList() {
        // Each call starts a new thread, so several loads can overlap; the stale check below keeps
        // only the one for the current element.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // force the context to prepare the view
                final FilterPathElement element = context.getCurrentFilterPathElement();
                // Preparing the cursor, which may be a database query, happens here so the UI
                // thread is not blocked.
                element.prepareCursorAdapter();

                baseView.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // A load whose element is no longer the current one was overtaken by a
                        // later load, which shows the current element.
                        if (element != context.getCurrentFilterPathElement()) {
                            return;
                        }
                        // Assigned only after the stale check, so the field always names an
                        // element that was current when it was bound.
                        currentFilterPathElement = element;
                        try {
                            // care for the path visibility
                            playlistPath.setVisibility(currentFilterPathElement.getPathVisibility());
                            // The text describes the whole path in the context, not just this
                            // element.
                            playlistPath.setText(context.getFilterPathString());

                            // update the list adapter
                            currentFilterPathElement.createCursorAdapter(getBaseView(), songInPlayListSelector);

                            // The adapter is created just above, so getCursorAdapter is not null
                            // at this point.
                            itemListView.setAdapter(currentFilterPathElement.getCursorAdapter());

                            updateServerModeButtons();

                            // The panel's parent is laid out again because the button visibility
                            // may have switched to or from GONE.
                            serverModePanel.getParent().requestLayout();

                            currentFilterPathElement.getCursorAdapter().notifyDataSetChanged();

                            // restore the position
                            itemListView.setSelectionFromTop(currentFilterPathElement.getPosition(), 0);

                            updateHintLine();

                            Log.d("PlaylistContent", "set list position to " + currentFilterPathElement.getPosition());
                        } catch (ServerOrServerFilterNotFoundException e) {
                            context.clearFilterPath();
                            updateItemList();

                        }
                    }
                });
            }
        }).start();

    }

    /**
     * Rebuilds the hints: it clears them with 0, then, only for database-based elements, adds a
     * back-or-top hint and click hints for the song selection mode. Example: in PLAYQUEUE mode,
     * below the top, with an album-like non-song display mode, the lines are back button, navigate
     * and long-click adds to play queue.
     */
    private void updateHintLine() {
        updateHintLine(0);
        if (currentFilterPathElement instanceof DBBasedFilterPathElement) {
            DisplayMode displayMode = ((DBBasedFilterPathElement) currentFilterPathElement).getDisplayMode();
            // At the top there is no back step, so the top-level hint is shown instead.
            if (context.isAtTop()) {
                updateHintLine(R.string.hint_library_no_genre_filters);
            } else {
                updateHintLine(R.string.hint_library_back_button);
            }
            // Click hints depend on the global song selection mode and on whether the rows are
            // songs.
            switch (context.getSongSelectionMode()) {
            case RANDOM:
                updateHintLine(R.string.hint_library_short_click_navigate);
                updateHintLine(R.string.hint_library_long_click_random);
                break;
            case DIRECT_PLAY:
                if (DBBasedFilterPathElement.SONG_ITEM_MODES.contains(displayMode)) {
                    updateHintLine(R.string.hint_library_short_click_select_song_clickplay);
                } else {
                    updateHintLine(R.string.hint_library_short_click_navigate);
                }
                break;
            case PLAYQUEUE:
                if (DBBasedFilterPathElement.SONG_ITEM_MODES.contains(displayMode)) {
                    updateHintLine(R.string.hint_library_short_click_select_song_plaqueue);
                } else {
                    updateHintLine(R.string.hint_library_short_click_navigate);
                    // A plain filter list offers navigation only, so it gets no long-click hint.
                    if (displayMode != DisplayMode.FILTER_LIST) {
                        updateHintLine(R.string.hint_library_long_click_select_playqueue);
                    }
                }
                break;
            case PLAYLIST:
                if (DBBasedFilterPathElement.SONG_ITEM_MODES.contains(displayMode)) {
                    updateHintLine(R.string.hint_library_short_click_select_song_playlist);
                } else {
                    updateHintLine(R.string.hint_library_short_click_navigate);
                    if (displayMode != DisplayMode.FILTER_LIST) {
                        updateHintLine(R.string.hint_library_long_click_select_playlist);
                    }
                }
                break;
            // Any other selection mode adds no click hint.
            default:
                break;
            }
        }
    }
}
