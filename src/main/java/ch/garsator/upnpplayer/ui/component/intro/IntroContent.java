package ch.garsator.upnpplayer.ui.component.intro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.ui.component.Content;
import ch.garsator.upnpplayer.ui.component.UPnPPlayerInfoMessageTypes;
import ch.garsator.upnpplayer.ui.component.actionbar.AboutActionBarEntry;
import ch.garsator.upnpplayer.ui.framework.AbstractContent;
import ch.garsator.upnpplayer.ui.framework.InfoMessageType;
import ch.garsator.upnpplayer.util.effect.LayoutFader;

import java.util.List;

/**
 * This pager can be opened with an {@link #IntroContent(PageDefinition)} constructor where an initial layout page
 * is given. Then, on every page it listens to the`next` button.
 * When the next button is clicked, the next page definition of this page is used as the next item. If no next item is given
 * the process terminates and the application is loaded.
 *
 * If a page should be skippable the {@link ch.garsator.upnpplayer.ui.component.intro.IntroContent.PageDefinition#skipButtonVisibility}
 * can be set accordingly. If the flag is set to visible, an additional `skip` button is shown.
 *
 */
public class IntroContent extends AbstractContent<AboutActionBarEntry> {

	private AboutActionBarEntry actionBarEntry;

	private LayoutFader fader = LayoutFader.getInstance();

	private PageDefinition currentPage;

	private Button next;

	private Button skip;

	private PageDefinition pageDefinition;

	/**
	 * The start page is only stored here; nothing is shown until onCreate finds the views.
	 */
	public IntroContent(PageDefinition startPage) {
		this.pageDefinition = startPage;
	}

	@Override
	public int getLayoutId() {
		return R.layout.intro;
	}

	@Override
	public void onCreate() {
		next = (Button) findViewById(R.id.intro_next);
		next.setOnClickListener(new NextAction());
		skip = (Button) findViewById(R.id.intro_skip);
		skip.setOnClickListener(new SkipAction());

		// currentPage is the cursor NextAction advances, while pageDefinition keeps the start
		// page.
		this.currentPage = this.pageDefinition;
		open(this.currentPage);
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public AboutActionBarEntry getActionBarEntry() {
		// Created lazily, so every call returns the same instance.
		if (this.actionBarEntry == null) {
			this.actionBarEntry = new AboutActionBarEntry();
		}
		return this.actionBarEntry;
	}

	@Override
	public InfoMessageType getInterestedInfoMessageType(List<UPnPPlayerInfoMessageTypes> messages) {
		return null;
	}

	/**
	 * The old page stays visible until the fade-out ends, and only then is it swapped and faded
	 * back in.
	 */
	private void open(PageDefinition pageDef) {

		final LinearLayout layoutroot = (LinearLayout) findViewById(R.id.intro_content);

		fader.fadeOutQuick(layoutroot, new Runnable() {
			@Override
			public void run() {

				// Inflating with attach set to true appends, so without this cleared pages would
				// stack up.
				layoutroot.removeAllViews();

				LayoutInflater inflater = (LayoutInflater) baseView.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				inflater.inflate(pageDef.layoutId, layoutroot, true);

				fader.fadeInQuick(layoutroot, new Runnable() {
					@Override
					public void run() {
					}
				});
			}
		});
	}


	private class SkipAction implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Goes straight to HOME however many pages remain.
			baseView.loadContent(Content.HOME);
		}
	}

	private class NextAction implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Advance first, so a null nextPage on the shown page ends the intro.
			currentPage = currentPage.nextPage;

			if (currentPage == null) {

				baseView.loadContent(Content.HOME);
			} else {

				if (currentPage.nextText != null) next.setText(currentPage.nextText);

				// Each page carries its own skip visibility, a View visibility constant such as
				// GONE.
				skip.setVisibility(currentPage.skipButtonVisibility);

				open(currentPage);
			}
		}
	}

	/**
	 * Singly linked list of intro pages, where a null nextPage marks the last page.
	 */
	public static class PageDefinition {

		int layoutId;

		PageDefinition nextPage;

		String nextText;

		int skipButtonVisibility = View.GONE;

		public PageDefinition(int layoutId, int skipButtonVisibility, PageDefinition nextPage) {
			this(layoutId, null, skipButtonVisibility, nextPage);
		}

		public PageDefinition(int layoutId, String nextText, int skipButtonVisibility, PageDefinition nextPage) {
			this.layoutId = layoutId;
			this.nextPage = nextPage;
			this.nextText = nextText;
			this.skipButtonVisibility = skipButtonVisibility;
		}
	}
}
