/*
 * Shared base for the mode strategies. When a strategy is built it takes the application's
 * database utility, playlist context and download context, and keeps the listener and mode manager
 * it is given, all exposed to subclasses through getters. Clicks are handed to the clicked
 * FilterPathElement together with the mode manager, so browsing behaves the same in every mode.
 */
package ch.garsator.upnpplayer.ui.component.playlist.mode;

import android.view.View;
import android.widget.AdapterView;

import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.context.download.DownloadContext;
import ch.garsator.upnpplayer.context.playlist.PlaylistContext;
import ch.garsator.upnpplayer.context.playlist.filterpath.FilterPathElement;
import ch.garsator.upnpplayer.db.DbUtility;
import ch.garsator.upnpplayer.ui.component.playlist.ModeManager;

/**
 * Base class for all ModeStrategy
 */
public abstract class AbstractModeStrategy implements ModeStrategy {

	private ActionExecutedListener executionListener;
	/**
	 * Read from the application singleton when the strategy is created, so that instance must
	 * already exist; the same object is reused for the strategy's lifetime.
	 */
	private DbUtility dbUtility = GarsatorUPnPPlayerApplication.getInstance().getDbUtility();
	private PlaylistContext context = GarsatorUPnPPlayerApplication.getInstance().getPlaylistContext();
	private DownloadContext dlContext = GarsatorUPnPPlayerApplication.getInstance().getDownloadContext();
	private ModeManager modeMgr;
	public AbstractModeStrategy(ActionExecutedListener executionListener, ModeManager modeMgr) {
		this.executionListener = executionListener;
		this.modeMgr = modeMgr;
	}
	
	public ActionExecutedListener getExecutionListener() {
		return executionListener;
	}

	/**
	 * @return dbUtitlity
	 */
	public DbUtility getDbUtility() {
		return dbUtility;
	}

	/**
	 * @return context
	 */
	public PlaylistContext getContext() {
		return context;
	}

	/**
	 * @return download context
	 */
	public DownloadContext getDownloadContext() {
		return dlContext;
	}

	/**
	 * {@inheritDoc}	 
	 */
	@Override
	public boolean onItemLongClick(FilterPathElement element, AdapterView<?> browseList, View view, int position, long id) {
		// The element is used without a null check, so callers must pass a non-null element for
		// long clicks.
		return element.onItemLongClick(browseList, view, position, id, modeMgr);
	}

	/**
	 * {@inheritDoc}	 
	 */
	@Override
	public FilterPathElement onClickOnEntry(FilterPathElement element, AdapterView<?> parent, View view, int position, long rowId) {
		// A null element yields null, which means the filter path element is not replaced.
		return element==null ? null : element.onItemClick(parent, view, position, rowId, modeMgr);
	}	

	/**
	 * {@inheritDoc}	 
	 */
	@Override
	public boolean allowSongSelection() {
		return true;
	}
	
	protected ModeManager getModeMgr() {
		return modeMgr;
	}

}
