/*
 * Search screen in which each edit of the text field starts a background thread that waits half a
 * second and, if the text is still the latest input, queries songs by key through the song DAO.
 * The resulting cursor is wrapped on the UI thread in an ItemListCursorAdapter and shown in the
 * list. The filter path element holds whichever adapter is current, so list clicks are handled
 * against the latest results together with the mode manager. The adapter's playlist-membership
 * checks ask the mode manager's current mode. Only one adapter is kept: the previous one is
 * destroyed before it is replaced, and again in onDestroy.
 */
package ch.garsator.upnpplayer.ui.component.search;

import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.context.playlist.DisplayMode;
import ch.garsator.upnpplayer.context.playlist.PlaylistContext;
import ch.garsator.upnpplayer.context.playlist.SelectFilter;
import ch.garsator.upnpplayer.context.playlist.filterpath.DBBasedFilterPathElement;
import ch.garsator.upnpplayer.db.DbUtility;
import ch.garsator.upnpplayer.db.dao.SongDao;
import ch.garsator.upnpplayer.dto.DtoServerFilter;
import ch.garsator.upnpplayer.ui.component.Content;
import ch.garsator.upnpplayer.ui.component.UPnPPlayerInfoMessageTypes;
import ch.garsator.upnpplayer.ui.component.actionbar.SearchActionBarEntry;
import ch.garsator.upnpplayer.ui.component.playlist.IsSongInPlaylist;
import ch.garsator.upnpplayer.ui.component.playlist.ItemListCursorAdapter;
import ch.garsator.upnpplayer.ui.component.playlist.ModeManager;
import ch.garsator.upnpplayer.ui.framework.AbstractContent;
import ch.garsator.upnpplayer.ui.framework.InfoMessageType;

import java.util.List;

public class SearchContent extends AbstractContent<SearchActionBarEntry>
{
	private static String LOG_TAG = "Search";

	private AutoCompleteTextView searchTxt;
	private ListView itemListView;
    private ModeManager modeMgr;
    private ItemListCursorAdapter simpleCursorAdapter;

	/**
	 * Taken from the application singleton when the object is built; it supplies the mode manager
	 * and the song selection mode used for the hints.
	 */
	private PlaylistContext playlistContext =  GarsatorUPnPPlayerApplication.getInstance().getPlaylistContext();

	private SearchActionBarEntry actionBarEntry;
	/**
	 * The adapter asks this whether rows are already in the list; each answer is read from the
	 * mode manager's current mode at call time, so a mode change needs no new adapter, but modeMgr
	 * must already be set in onCreate.
	 */
	private IsSongInPlaylist songInPlayListSelector = new IsSongInPlaylist()
	{
        @Override
        public boolean isInPlayList(long id)
        {
            return modeMgr.getMode().isInList(id);
        }

        @Override
        public boolean hasArtistSongsInPlayList(String artist, long serverId)
        {
            return modeMgr.getMode().hasArtistSongsInList(artist, serverId);
        }

        @Override
        public boolean hasAlbumSongsInPlayList(String album, long serverId)
        {
            return modeMgr.getMode().hasAlbumSongsInList(album, serverId);
        }

        @Override
        public boolean hasServerFilterSongsInList(DtoServerFilter dto)
        {
            return modeMgr.getMode().hasServerFilterSongsInList(dto);
        }
    };
	/**
	 * One element serves the whole screen, in SONG display mode with a null filter; each search
	 * swaps its adapter so clicks reach the current results.
	 */
	private SearchDBFilterPathElement filterPathElement = new SearchDBFilterPathElement(DisplayMode.SONG, null);

	private DbUtility dbUtility;

	public SearchContent()
	{
		super();

        dbUtility = GarsatorUPnPPlayerApplication.getInstance().getDbUtility();
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.search;
	}

	@Override
	public void onCreate()
	{
		updateHintLine(0);

        // Must be assigned before any list click or adapter check, because both the click listener
        // and songInPlayListSelector dereference modeMgr.
        modeMgr = playlistContext.getModeMgr();

		searchTxt = (AutoCompleteTextView) baseView.findViewById(R.id.search_text);
		itemListView = (ListView) baseView.findViewById(R.id.search_suggestions);
		itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Passes the click and the mode manager to the path element, which reaches the
                // current results through the adapter set by the last search.
                filterPathElement.onItemClick(parent, view, position, id, modeMgr);
            }
        });
		searchTxt.addTextChangedListener(new SearchTextWatcher());
		searchTxt.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    // Keeps the soft keyboard shown while the field has focus; the requestFocus
                    // call at the end of onCreate runs this listener when it gives the field
                    // focus.
                    baseView.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

		updateHintLine();

		searchTxt.requestFocus();
	}

	@Override
	public void onDestroy()
	{
		// Closes the cursor of the last search shown.
		if (simpleCursorAdapter != null)
		{
			simpleCursorAdapter.destroy();
		}
	}

	/**
	 * Starts with updateHintLine(0) as onCreate does, then adds the back-button hint and one
	 * short-click hint for the selection mode; any other mode gets only the back-button hint.
	 */
	private void updateHintLine()
	{
		updateHintLine(0);
		updateHintLine(R.string.hint_search_back_button);
		switch (playlistContext.getSongSelectionMode())
		{
			case DIRECT_PLAY:
				updateHintLine(R.string.hint_search_short_click_clickplay);
				break;
			case PLAYQUEUE:
				updateHintLine(R.string.hint_search_short_click_playqueue);
				break;
			case PLAYLIST:
				updateHintLine(R.string.hint_search_short_click_playlist);
				break;
			default:
				break;
		}
	}

	@Override
	public SearchActionBarEntry getActionBarEntry()
	{
		// Created on first request and the same instance is returned afterwards.
		if(actionBarEntry == null)
		{
			actionBarEntry = new SearchActionBarEntry();
		}

		return actionBarEntry;
	}

	@Override
	public InfoMessageType getInterestedInfoMessageType(List<UPnPPlayerInfoMessageTypes> activeMessageTypes)
	{
		// Null means the search screen takes none of the active info message types.
		return null; // no error message for search screen
	}

	@Override
	public boolean backButtonPressed()
	{
		// Returning true marks the back press as handled after switching to the playlist content.
		baseView.loadContent(Content.PLAYLIST);

		return true;
    }

    /**
     * Static, so it has no access to the outer screen; its adapter arrives only through
     * setCursorAdapter and is null until the first search result is shown.
     */
    private static class SearchDBFilterPathElement extends DBBasedFilterPathElement
	{
        ItemListCursorAdapter cursorAdapter;

		public SearchDBFilterPathElement(DisplayMode displayMode, SelectFilter filter)
		{
			super(displayMode, filter);
		}

		@Override
		public SimpleCursorAdapter getCursorAdapter()
		{
			return this.cursorAdapter;
		}

        public void setCursorAdapter(ItemListCursorAdapter cursorAdapter)
        {
            this.cursorAdapter = cursorAdapter;
        } 
	}

	private class SearchTextWatcher implements TextWatcher
	{
        /**
         * Written on the UI thread and read by the sleeping search threads, so volatile makes each
         * thread see the newest text when it wakes.
         */
        volatile String lastSearchString;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                        int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                        int count)
        {
        }

        @Override
        public void afterTextChanged(Editable searchTextField)
        {
            // Recorded before the thread starts, so any earlier thread still sleeping will find a
            // newer value and cancel.
            lastSearchString = searchTextField.toString();

            launchSearch(lastSearchString);
        }

        /**
         * Typing a, ab and abc quickly starts three threads; after 500 ms the first two find
         * lastSearchString equal to abc, not their own text, and stop, so only abc is queried.
         */
        private void launchSearch(final String text)
        {
            (new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    Log.d(LOG_TAG, "received search string: " + text);
                    
                    // wait briefly so that only the latest input gets searched
                    try
                    {
                        // An interruption is swallowed; the comparison below still decides whether
                        // to search.
                        Thread.sleep(500);
                    }
                    catch (Exception e)
                    {
                    }

                    if (!lastSearchString.equals(text))
                    {
                        Log.d(LOG_TAG, "cancelled search string: " + text);
                    }
                    else
                    {
                        Log.d(LOG_TAG, "executing search string: " + text);

                        // The query runs on the worker thread, keeping the database work off the
                        // UI thread.
                        final Cursor cursor = dbUtility.getSongDao().getCursorSongSelectByKey(text);

                        // The adapter field and the list view are touched only on the UI thread.
                        getBaseView().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The previous search's cursor is closed before its adapter is
                                // replaced.
                                if (simpleCursorAdapter != null)
                                {
                                    simpleCursorAdapter.destroy();
                                }
                                simpleCursorAdapter = new ItemListCursorAdapter(baseView, cursor, SongDao.Column.SONGTITLE.getName(),
                                                songInPlayListSelector, filterPathElement);
                                // Without this the path element would keep returning the replaced
                                // adapter, and clicks would not match the rows shown.
                                filterPathElement.setCursorAdapter(simpleCursorAdapter);

                                itemListView.setAdapter(simpleCursorAdapter);
                            }
                        });
                    }
                }
            })).start();
        }
    }
}
