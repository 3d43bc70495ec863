/*
 * Opens a dialog for editing the genre filters ("views") stored for one server. A spinner lists
 * the server's filters, read from the database and sorted by name. A list shows the server's
 * genres, with the chosen ones kept in selectedGenres. Choosing a filter in the spinner copies its
 * stored genres and its show and exclude flags into the dialog's fields. Clicks on genres, the
 * checkbox and the radio buttons then change those fields, and OK writes them back into the chosen
 * filter and saves it. Add, delete and reset go through the filter DAO and then reload the
 * spinner, while genres load on a background thread and are posted back to the UI thread.
 */
package ch.garsator.upnpplayer.ui.component.server.actions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.Messages;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.context.playlist.PlaylistContext;
import ch.garsator.upnpplayer.db.DbUtility;
import ch.garsator.upnpplayer.db.dao.ServerFilterDao;
import ch.garsator.upnpplayer.dto.DtoServer;
import ch.garsator.upnpplayer.dto.DtoServerFilter;
import ch.garsator.upnpplayer.ui.activity.MainActivity;
import ch.garsator.upnpplayer.ui.component.server.ServerDetail;
import ch.garsator.upnpplayer.ui.widgets.AddAction;
import ch.garsator.upnpplayer.ui.widgets.AddActionListener;
import ch.garsator.upnpplayer.ui.widgets.ConfirmDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ViewsConfiguringAction implements View.OnClickListener  {

	/**
	 * Read once, when the class is first loaded, so the application instance must already exist
	 * before any instance of this action is created.
	 */
	private static DbUtility dbUtility = GarsatorUPnPPlayerApplication.getInstance().getDbUtility();
	private Dialog dialog;
	private DtoServer server;
	private GenreListArrayAdapter genresListArrayAdapter;
	private ListView genresList;
	private ArrayAdapter<DtoServerFilter> filterSelectorAdapter;
	private ServerDetail serverDetail;
	private Spinner filterSelector;
	/**
	 * The same list object is handed to every genre item, so it is only changed in place (clear,
	 * addAll, add, remove) and never replaced; otherwise the items would stop seeing the current
	 * selection.
	 */
	private List<String> selectedGenres = new ArrayList<>();
	private CheckBox showCb;
	/**
	 * Kept in step with the checkbox and the include/exclude buttons, both by user input and by
	 * spinner selection, and read by OkAction when saving.
	 */
	private boolean showInLibrary = false;
	private RadioGroup includeExcludeRbg;
	private RadioButton includeRb;
	private RadioButton excludeRb;
	private boolean isExclude = false;
	
	public ViewsConfiguringAction(ServerDetail serverDetail, DtoServer server){
		this.server = server;
		this.serverDetail = serverDetail;
	}

	@Override
	public void onClick(View v) {
		// Each click builds a fresh dialog and reassigns all view fields, so the fields always
		// refer to the most recently opened dialog.
		MainActivity base = serverDetail.getServerContent().getBaseView();
		
		View dialogView = LayoutInflater.from(base).inflate(R.layout.views_configuration_dialog, null);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(base);
		dialogBuilder.setView(dialogView);
		
		this.dialog = dialogBuilder.create();
		
		// add the button actions
		Button addBtn = (Button) dialogView.findViewById(R.id.views_configuration_dialog_add);
		Button deleteBtn = (Button) dialogView.findViewById(R.id.views_configuration_dialog_delete);
		Button okBtn = (Button) dialogView.findViewById(R.id.views_configuration_dialog_ok);
		Button cancelBtn = (Button) dialogView.findViewById(R.id.views_configuration_dialog_cancel);
		
		addBtn.setOnClickListener(new AddFilterAction());
		cancelBtn.setOnClickListener(new CancelAction());
		okBtn.setOnClickListener(new OkAction());
		deleteBtn.setOnClickListener(new DeleteAction());
		
		// create the genere list
		genresList = (ListView) dialogView.findViewById(R.id.views_configuration_dialog_genres);
		// Starts empty; updateGenreList fills it asynchronously after the dialog is set up.
		genresListArrayAdapter = new GenreListArrayAdapter(base, base.getApplicationContext(), new ArrayList<GenreListArrayAdapterItem>(), genresList);
		genresList.setAdapter(genresListArrayAdapter);
		genresList.setOnItemClickListener(new GenreSelectedAction());

		// register the filter list with an adapter
		filterSelector = (Spinner) dialogView.findViewById(R.id.views_configuration_dialog_filterlist);
		filterSelectorAdapter = new ArrayAdapter<>(this.serverDetail.getServerContent().getBaseView(), android.R.layout.simple_spinner_item);

		filterSelectorAdapter.setDropDownViewResource(R.layout.dropdown_item);
		filterSelector.setAdapter(filterSelectorAdapter);
		
		//register the show cb
		showCb = (CheckBox) dialogView.findViewById(R.id.views_configuration_dialog_cb_show);
		showCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				showInLibrary = isChecked;
			}
		});
		
		//register the include exclude buttons
		includeExcludeRbg = (RadioGroup) dialogView.findViewById(R.id.views_configuration_dialog_rbgroup);
		includeRb = (RadioButton) dialogView.findViewById(R.id.views_configuration_dialog_rb_include);
		includeRb.setOnClickListener(new IncludeExcludeAction());
		excludeRb = (RadioButton) dialogView.findViewById(R.id.views_configuration_dialog_rb_exclude);
		excludeRb.setOnClickListener(new IncludeExcludeAction());
		
		// add selection listener
		filterSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				DtoServerFilter item = filterSelectorAdapter.getItem(position);
				
				String[] filterList = item.getFilterlistArr();
				showInLibrary = item.getShowBool();
				// Set directly here because the radio buttons only have click listeners, which
				// setChecked below does not trigger.
				isExclude = item.getExcludeIncludeBool();
				
				selectedGenres.clear();
				selectedGenres.addAll(Arrays.asList(filterList));
				genresListArrayAdapter.notifyDataSetChanged();
				
				// This fires the checkbox listener, which writes the same value back into
				// showInLibrary.
				showCb.setChecked(showInLibrary);

				if (isExclude) {
					excludeRb.setChecked(true);
				}
				else {
					includeRb.setChecked(true);
				}
				
				//disable the genre list and the include exclude buttons for the complete list
				if ("All".equalsIgnoreCase(item.getFiltername())) {
					genresList.setEnabled(false);
					excludeRb.setEnabled(false);
					includeRb.setEnabled(false);
				}
				else {
					genresList.setEnabled(true);
					excludeRb.setEnabled(true);
					includeRb.setEnabled(true);
				}
				
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				selectedGenres.clear();
				genresListArrayAdapter.notifyDataSetChanged();
			}
		});
		
		
		// Passing null makes no explicit selection, so the spinner's own selection decides which
		// filter's state is loaded first.
		updateFilterNameList(null);
		updateGenreList();
		
		dialog.show();

	}
	
	public void updateFilterNameList(final String filterNameToSelect) {
		// The database read runs on the calling thread; only the adapter update below is posted to
		// the UI thread.
		final List<DtoServerFilter> filterList = dbUtility.getServerFilterDao().selectByServerId(server.getId());
		
		Collections.sort(filterList, new Comparator<DtoServerFilter>() {
			@Override
			public int compare(DtoServerFilter lhs, DtoServerFilter rhs) {
				// Lowercasing both names gives a case-insensitive order, e.g. "rock" sorts after
				// "Jazz" because "jazz" < "rock".
				return lhs.getFiltername().toLowerCase().compareTo(rhs.getFiltername().toLowerCase());
			}
		});
		
		
		this.serverDetail.getServerContent().getBaseView().runOnUiThread(new Runnable() {
			// Unlike the sort, the name match below is case-sensitive, and each match overwrites
			// this field, so the last matching filter is the one selected.
			DtoServerFilter filterToSelect = null;
					
			@Override
			public void run() {
				filterSelectorAdapter.clear();
				
				// fill the object to select
				for (DtoServerFilter filter : filterList) {
					filterSelectorAdapter.add(filter);
					if (filter.getFiltername().equals(filterNameToSelect)) {
						filterToSelect = filter;
					}
				}
				
				if (filterToSelect != null) {
					int pos = filterSelectorAdapter.getPosition(filterToSelect);
					// Selecting programmatically triggers onItemSelected, which loads that
					// filter's genres and flags into the dialog.
					filterSelector.setSelection(pos);
				}
				
			}
		});
	}
	
	/**
	 * The synchronized lock only covers starting the thread; the query itself runs later on the
	 * "readGenres" thread.
	 */
	private synchronized void updateGenreList() {
		Runnable updateGenres = new Runnable() {
			
			@Override
			public void run() {
				
				final List<String> genres = dbUtility.getSongDao().selectGenreByServerId(server.getId());
				
				serverDetail.getServerContent().getBaseView().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Rebuilding on the UI thread keeps all adapter changes off the background
						// thread. Each item receives selectedGenres so it can show whether its
						// genre is chosen.
						genresListArrayAdapter.clear();
						for (String genre : genres) {
							genresListArrayAdapter.add(new GenreListArrayAdapterItem(genre, selectedGenres, genresListArrayAdapter, serverDetail.getServerContent().getBaseView()));
						}
					}
				});
				
				
			}
		};
		new Thread(updateGenres, "readGenres").start();
	}
	
	
	private DtoServerFilter getSelectedFilter() {
		int position = filterSelector.getSelectedItemPosition();
		// The spinner reports a negative position when nothing is selected, so callers get null in
		// that case.
		return (position >= 0) ? filterSelectorAdapter.getItem(position) : null;
	}
	

	private class AddFilterAction implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			AddActionListener listener = new AddActionListener() {
				@Override
				public void nameCreated(String name) {
					
					ServerFilterDao serverFilterDao = dbUtility.getServerFilterDao();
					
					DtoServerFilter newServerFilter = new DtoServerFilter();
					// Only the name and server id are set; the genre list and flags stay at their
					// DtoServerFilter defaults until the user edits them and presses OK.
					newServerFilter.setFiltername(name);
					newServerFilter.setServerid(server.getId());
					serverFilterDao.save(newServerFilter);
					
					// Reloading with the new name selects it, which in turn loads its (default)
					// state into the dialog.
					updateFilterNameList(name);
				}
			};
			
			AddAction addAction = new AddAction(listener, Messages.getString(R.string.server_detail_filter_dilaog_title));
			addAction.execute(serverDetail.getServerContent().getBaseView());
			
		}
		
	}
	
	private class CancelAction implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			// reselect the current selected filter
			// to update the playlist filter path
			PlaylistContext context = GarsatorUPnPPlayerApplication.getInstance().getPlaylistContext();
			// Called even when no filter is selected, in which case null is passed.
			context.updateFilterPath(getSelectedFilter());
			
			if (dialog != null) {
				dialog.cancel();
			}
		}
		
	}
	
	private class OkAction implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// reselect the current selected filter
			// to update the playlist filter path
			PlaylistContext context = GarsatorUPnPPlayerApplication.getInstance().getPlaylistContext();
			context.updateFilterPath(getSelectedFilter());
			
			// The adapter's own object is changed in place and saved. If nothing is selected,
			// nothing is saved and the dialog stays open.
			DtoServerFilter filterItem = getSelectedFilter();
			if (filterItem != null) {
				// toArray copies the current selection, so later edits to selectedGenres do not
				// change the array stored in the filter.
				filterItem.setFilterlist(selectedGenres.toArray(new String[0]));
				filterItem.setShowBool(showInLibrary);
				filterItem.setExcludeIncludeBool(isExclude);
				dbUtility.getServerFilterDao().save(filterItem);
				if (dialog != null) {
					dialog.cancel();
				}
			}
		}
	}
	
	private class DeleteAction implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			final DtoServerFilter serverFilter = getSelectedFilter();
			if (serverFilter != null) {
				
				// the "All" filter is reset (deleted and recreated)
				// instead of being deleted
				if ("All".equalsIgnoreCase(serverFilter.getFiltername())) {
					// Both branches act only after confirmation; for "All" the row is deleted and
					// a new "All" entry is created, so the server always keeps one.
					ConfirmDialog.openConfirmDialog(serverDetail.getServerContent().getBaseView(), Messages.getString(R.string.confirm_dilaog_reset_all_filter), new Runnable() {
						@Override
						public void run() {
							dbUtility.getServerFilterDao().delete(serverFilter);
							dbUtility.getServerFilterDao().createAllEntryForServer(ViewsConfiguringAction.this.server.getId());
							updateFilterNameList(null);
						}
					}, true, "Reset \"All-Filter\"");
					
				}
				else {
					ConfirmDialog.openConfirmDialog(serverDetail.getServerContent().getBaseView(), Messages.getString(R.string.confirm_dilaog_delete_filter), new Runnable() {
						@Override
						public void run() {
							dbUtility.getServerFilterDao().delete(serverFilter);
							updateFilterNameList(null);
						}
					}, true, "Delete Filter");
				}
			}
		}
	}
	
	private class GenreSelectedAction implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			GenreListArrayAdapterItem selectedGenre = genresListArrayAdapter.getItem(position);
			
			// if we currently have this filter 
			// we just remove it
			if (selectedGenres.contains(selectedGenre.getGenre())) {
				selectedGenres.remove(selectedGenre.getGenre());
			}
			else {
				selectedGenres.add(selectedGenre.getGenre());
			}
			
			
			genresListArrayAdapter.notifyDataSetChanged();
		}
		
	}
	
	private class IncludeExcludeAction implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			// The group's checked id is read after the click rather than the clicked view; any id
			// other than the exclude button counts as include.
			int checkedRadioButtonId = includeExcludeRbg.getCheckedRadioButtonId();
			
			if (R.id.views_configuration_dialog_rb_exclude == checkedRadioButtonId) {
				isExclude = true;
			}
			else {
				isExclude = false;
			}
			
		}
		
	}
	
}
