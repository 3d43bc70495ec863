/*
 * Manages the song selection modes of the playlist screen: init wires four mode buttons and a
 * playlist spinner from the base view, maps each SongSelectionMode to a strategy, and picks the
 * active strategy from the mode stored in the shared PlaylistContext. A mode button click stores
 * the new mode in the context, swaps the strategy, refreshes the control part and then redraws the
 * buttons, the spinner and the item list. The add, edit and clear callbacks set the selected
 * playlist in the context and reload the spinner from the database. init must run before the other
 * methods, because it assigns the views, the adapter and the control part manager they use.
 */
package ch.garsator.upnpplayer.ui.component.playlist;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.context.playlist.PlaylistContext;
import ch.garsator.upnpplayer.context.playlist.SongSelectionMode;
import ch.garsator.upnpplayer.context.playlist.filterpath.DBBasedFilterPathElement;
import ch.garsator.upnpplayer.db.DbUtility;
import ch.garsator.upnpplayer.dto.DtoPlayList;
import ch.garsator.upnpplayer.ui.activity.MainActivity;
import ch.garsator.upnpplayer.ui.component.playlist.mode.ActionExecutedListener;
import ch.garsator.upnpplayer.ui.component.playlist.mode.DirectplayStrategy;
import ch.garsator.upnpplayer.ui.component.playlist.mode.ModeStrategy;
import ch.garsator.upnpplayer.ui.component.playlist.mode.PlaylistStrategy;
import ch.garsator.upnpplayer.ui.component.playlist.mode.PlayqueueStrategy;
import ch.garsator.upnpplayer.ui.component.playlist.mode.RandomStrategy;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class contains the code which is common between the different playlist modes.
 * 
 */
public class ModeManager implements ActionExecutedListener {

	/**
	 * Shared application state; the current mode and the selected playlist are read from and
	 * written to it, so they are held here rather than in this manager.
	 */
	private PlaylistContext context;

	private PlaylistContent playListContent;
	private ControlPartManager ctrlPartMgr;
	private DbUtility dbUtility;

	private Button changeModeToRandomPlay;
	private Button changeModeToDirectPlay;
	private Button changeModeToPlayqueue;
	private Button changeModeToPlaylist;

	private Spinner playListSelection;
	private ArrayAdapter<DtoPlayList> playListSelectionAdapter;

	/**
	 * Filled once in init with one strategy per mode; a mode switch only looks up an existing
	 * entry and creates no new strategy.
	 */
	private Map<SongSelectionMode, ModeStrategy> modeStrategyMap;
	private ModeStrategy mode;

	public ModeManager() {
		this.context = GarsatorUPnPPlayerApplication.getInstance().getPlaylistContext();
		this.dbUtility = GarsatorUPnPPlayerApplication.getInstance().getDbUtility();
		this.modeStrategyMap = new HashMap<SongSelectionMode, ModeStrategy>();
	}

	/**
	 * Called by the playListContent to initialize this class.
	 */
	public void init(PlaylistContent playListContent) {
		this.playListContent = playListContent;

		modeStrategyMap.put(SongSelectionMode.RANDOM, new RandomStrategy(this, this));
		modeStrategyMap.put(SongSelectionMode.DIRECT_PLAY, new DirectplayStrategy(this, this));
		modeStrategyMap.put(SongSelectionMode.PLAYQUEUE, new PlayqueueStrategy(this, this));
		modeStrategyMap.put(SongSelectionMode.PLAYLIST, new PlaylistStrategy(this, this));
		// The starting strategy follows whatever mode the context already holds, not a fixed
		// default.
		this.mode = modeStrategyMap.get(context.getSongSelectionMode());

		changeModeToRandomPlay = (Button) playListContent.getBaseView().findViewById(R.id.playlist_mode_random);
		changeModeToRandomPlay.setOnClickListener(new ChangeModeAction(SongSelectionMode.RANDOM));

		changeModeToDirectPlay = (Button) playListContent.getBaseView().findViewById(R.id.playlist_mode_directplay);
		changeModeToDirectPlay.setOnClickListener(new ChangeModeAction(SongSelectionMode.DIRECT_PLAY));

		changeModeToPlayqueue = (Button) playListContent.getBaseView().findViewById(R.id.playlist_mode_playqueue);
		changeModeToPlayqueue.setOnClickListener(new ChangeModeAction(SongSelectionMode.PLAYQUEUE));

		changeModeToPlaylist = (Button) playListContent.getBaseView().findViewById(R.id.playlist_mode_playlists);
		changeModeToPlaylist.setOnClickListener(new ChangeModeAction(SongSelectionMode.PLAYLIST));

		playListSelection = (Spinner) playListContent.getBaseView().findViewById(R.id.playlist_selection);
		// The activity serves as the Android Context the adapter needs to inflate its item views.
		playListSelectionAdapter = new ArrayAdapter<DtoPlayList>(playListContent.getBaseView(),
				android.R.layout.simple_spinner_item);
		playListSelectionAdapter.setDropDownViewResource(R.layout.dropdown_item);
		playListSelection.setAdapter(playListSelectionAdapter);
		playListSelection.setOnItemSelectedListener(new PlaylistSelectedAction());

		// Created last, after the strategy and views are set, and refreshed at once so the control
		// part matches the starting mode.
		ctrlPartMgr = new ControlPartManager();
		ctrlPartMgr.init(this);
		ctrlPartMgr.updateControlPart();
	}

	public MainActivity getBaseView() {
		return playListContent.getBaseView();
	}

	/**
	 * Updates the background of the mode buttons according to the currently active mode.
	 */
	public void updateModeButtonPresentation() {
		// All four buttons are reset first so that only the active mode's button keeps the active
		// background after a switch.
		changeModeToPlaylist.setBackgroundResource(R.drawable.tab_selector_inactive);
		changeModeToPlayqueue.setBackgroundResource(R.drawable.tab_selector_inactive);
		changeModeToDirectPlay.setBackgroundResource(R.drawable.tab_selector_inactive);
		changeModeToRandomPlay.setBackgroundResource(R.drawable.tab_selector_inactive);
		switch (context.getSongSelectionMode()) {
		case RANDOM:
			changeModeToRandomPlay.setBackgroundResource(R.drawable.tab_selector_active);
			break;
		case DIRECT_PLAY:
			changeModeToDirectPlay.setBackgroundResource(R.drawable.tab_selector_active);
			break;
		case PLAYQUEUE:
			changeModeToPlayqueue.setBackgroundResource(R.drawable.tab_selector_active);
			break;
		case PLAYLIST:
			changeModeToPlaylist.setBackgroundResource(R.drawable.tab_selector_active);
			break;
		}
	}

	public ModeStrategy getMode() {
		return mode;
	}

	public void onDestroy() {
		ctrlPartMgr.onDestroy();
	}

	/**
	 * Returns null while the spinner holds no playlists.
	 */
	public DtoPlayList getSelectedPlayList() {
		return (DtoPlayList) playListSelection.getSelectedItem();
	}

	private class ChangeModeAction implements View.OnClickListener {

		private SongSelectionMode changeToMode;

		public ChangeModeAction(SongSelectionMode changeToMode) {
			this.changeToMode = changeToMode;
		}

		@Override
		public void onClick(View v) {
			// The context is updated before anything is redrawn, because
			// updateModeButtonPresentation and the item list read the mode from the context.
			context.setSongSelectionMode(changeToMode);
			mode = modeStrategyMap.get(changeToMode);
			ctrlPartMgr.updateControlPart();

			// When the new mode forbids song selection but the current filter path element is
			// showing songs, the last element is removed so the list steps back one level. The
			// cast requires the current element to be a DBBasedFilterPathElement.
			if (!mode.allowSongSelection() &&
					DBBasedFilterPathElement.SONG_ITEM_MODES.contains(
							((DBBasedFilterPathElement) playListContent.getCurrentFilterPathElement()).getDisplayMode())) {
				context.removeLastFilterPathElement();
			}

			updateModeButtonPresentation();
			// Reloading the spinner may re-select a playlist, which fires PlaylistSelectedAction
			// for the new mode.
			updatePlayListSelection();
			playListContent.itemDataChanged();
			playListContent.updateItemList();
		}
	}

	private class PlaylistSelectedAction implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Selections outside playlist mode are ignored, including those triggered by
			// setSelection in updatePlayListSelection.
			if (mode instanceof PlaylistStrategy) {
				DtoPlayList playList = playListSelectionAdapter.getItem(position);
				context.setSelectedPlaylist(playList);
				((PlaylistStrategy) mode).onPlayListSelected(playList);
				playListContent.itemDataChanged();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Called when a playlist has been added.
	 */
	public void addActionExecuted(DtoPlayList addedEntry) {
		context.setSelectedPlaylist(addedEntry);
		updatePlayListSelection();
		playListContent.updateItemList();
	}

	/**
	 * Called when the edit action was executed.
	 */
	public void editActionExecuted(DtoPlayList editedEntry) {
		context.setSelectedPlaylist(editedEntry);
		updatePlayListSelection();
		playListContent.updateItemList();
	}

	/**
	 * Called when the clear action was executed.
	 */
	public void clearActionExecuted() {
		// With no selection left, updatePlayListSelection falls back to the first playlist if any
		// exist.
		context.setSelectedPlaylist(null);
		updatePlayListSelection();
		playListContent.updateItemList();
	}

	/**
	 * Updates the contents of the playlist selection spinner.
	 */
	public void updatePlayListSelection() {
		// The database query and the sort run on the calling thread; only the adapter and spinner
		// changes are posted to the UI thread.
		final List<DtoPlayList> playlists = dbUtility.getPlaylistDao().selectAll();

		Collections.sort(playlists, new Comparator<DtoPlayList>() {
			@Override
			public int compare(DtoPlayList lhs, DtoPlayList rhs) {
				// Names are compared in lower case, so "apple" sorts before "Banana", even though
				// plain compareTo would put "B" first.
				return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
			}
		});

		playListContent.getBaseView().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				playListSelectionAdapter.clear();
				for (DtoPlayList playlist : playlists) {
					playListSelectionAdapter.add(playlist);
				}

				// The adapter locates the stored playlist with equals, and the spinner moves to
				// that position.
				if (context.getSelectedPlaylist() != null) {
					int position = playListSelectionAdapter.getPosition(context.getSelectedPlaylist());
					playListSelection.setSelection(position);
				} else if (playlists.size() > 0) {
					context.setSelectedPlaylist(playListSelectionAdapter.getItem(0));
					playListSelection.setSelection(0);
				}

			}
		});
	}

}
