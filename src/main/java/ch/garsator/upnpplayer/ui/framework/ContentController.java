/*
 * Creates one content instance per Content value up front, binds each to the activity, and swaps
 * them into the container view on demand. loadContent calls onDestroy on the previous content,
 * inflates the new content's layout into the emptied container, then runs clearErrorContent,
 * onCreate and updateInfoContent. Instances are reused, so their state survives switches; any
 * failure is rethrown as a RuntimeException.
 */
package ch.garsator.upnpplayer.ui.framework;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import ch.garsator.upnpplayer.ui.activity.MainActivity;
import ch.garsator.upnpplayer.ui.component.Content;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentController {
	private static String LOGTAG = "ContentController";
	
	private int contentViewId;
	private MainActivity baseActivity;
	
	private Map<Content, AbstractContent<?>> contentCache;
	private Content activeContentId;
	private AbstractContent<?> activeContent;
	
	public ContentController(int contentViewId, MainActivity baseActivity) {
		this.contentViewId = contentViewId;
		this.baseActivity = baseActivity;
		this.cacheContents();
	}
	
	private void cacheContents() {
		try {
			this.contentCache = new HashMap<Content, AbstractContent<?>>();
			for (Content c : Content.values()) {
				AbstractContent<?> newContent = c.getContent();
				newContent.setBaseView(this.baseActivity);
				this.contentCache.put(c, newContent);
			}
		} catch (Exception e) {
			Log.e(LOGTAG, "Could not initialise content(s)", e);
			throw new RuntimeException(e);
		}
	}
	
	public AbstractContent<?> loadContent(Content content) {
		if(this.activeContent != null){
			// Runs even when the same content is loaded again, so that instance goes through
			// onDestroy and then onCreate.
			this.activeContent.onDestroy();
		}
		try {
			this.activeContentId = content;
			this.activeContent = this.contentCache.get(content);
			attachContent(this.activeContent);
			return this.activeContent;
		} catch (Exception e) {
			Log.e(LOGTAG, "Could not initialise content", e);
			throw new RuntimeException(e);
		}
	}
	
	public boolean isCurrentContent(Content content) {
		// Compares instances; false before any content is loaded.
		return this.activeContent == this.contentCache.get(content);
	}
	
	private void attachContent(AbstractContent<?> abstractContent){
		try{
			LinearLayout layout = (LinearLayout)this.baseActivity.findViewById(this.contentViewId);
			layout.removeAllViews();
			LayoutInflater inflater = (LayoutInflater)baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate (abstractContent.getLayoutId(), layout,
				true);
			abstractContent.clearErrorContent();		
			abstractContent.onCreate(); 
			abstractContent.updateInfoContent();	
		}catch(Exception e){
			throw new RuntimeException("Could not attach view to layout: " + e.getMessage(), e);
		}		
	}
	
	public AbstractContent<?> getActiveContent() {
		return this.activeContent;
	}
	
	public List<AbstractContent<?>> getCachedContents() {
		// A copy of the cache values, in HashMap order, which is not tied to the enum order; the
		// action bar entries follow it.
		return new ArrayList<AbstractContent<?>>(this.contentCache.values());
	}
	
	public boolean backButtonPressed() {
		// Requires that loadContent has run, since it delegates to the active content.
		return this.getActiveContent().backButtonPressed();
	}

	public Content getActiveContentId() {
		return activeContentId;
	}

}
