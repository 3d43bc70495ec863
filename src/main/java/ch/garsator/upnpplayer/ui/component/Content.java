/*
 * Maps each screen to a single content object, created when the enum class initialises. getContent
 * therefore always returns the same instance, and state cached inside it persists between visits.
 * INTRO and FEATURE reuse IntroContent with different page chains. Each PageDefinition points to
 * the next page, and null ends the chain.
 */
package ch.garsator.upnpplayer.ui.component;

import android.view.View;

import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.ui.component.intro.IntroContent;
import ch.garsator.upnpplayer.ui.component.intro.IntroContent.PageDefinition;
import ch.garsator.upnpplayer.ui.component.player.PlayerContent;
import ch.garsator.upnpplayer.ui.component.playlist.PlaylistContent;
import ch.garsator.upnpplayer.ui.component.search.SearchContent;
import ch.garsator.upnpplayer.ui.component.server.ServerContent;
import ch.garsator.upnpplayer.ui.framework.AbstractContent;

public enum Content {
	HOME(new HomeContent()),
	PLAYER(new PlayerContent()),
	PLAYLIST(new PlaylistContent()),
	SEARCH(new SearchContent()),
	SERVER(new ServerContent()),
	ABOUT(new AboutContent()),
	RATE_ME_REMINDER(new RateMeReminderContent()),
	FIRST_START(new FirstStartContent()),
	/**
	 * Four pages: start, today, features, future. Only the first passes View.VISIBLE, and the last
	 * one also carries the text "let's start".
	 */
	INTRO(new IntroContent(new PageDefinition(
							R.layout.intro_start, View.VISIBLE,
							new PageDefinition(
								R.layout.intro_today, View.GONE,
								new PageDefinition(
										R.layout.intro_features, View.GONE,
										new PageDefinition(
												R.layout.intro_future, "let's start",View.GONE, null	)))))),
	/**
	 * Ten pages: start, principle, sources, click-and-play, click-and-queue, playlist, filters,
	 * search, A/B repeat and random play. The first two pass View.VISIBLE and the rest View.GONE.
	 */
	FEATURE(new IntroContent(new PageDefinition(
							R.layout.intro_start, View.VISIBLE,
							new PageDefinition(
								R.layout.feature_principle, View.VISIBLE,
								new PageDefinition(
										R.layout.feature_sources, View.GONE,
										new PageDefinition(
												R.layout.feature_clickandplay, View.GONE,
												new PageDefinition(
														R.layout.feature_clickandqueue, View.GONE,
														 new PageDefinition(
																 R.layout.feature_playlist, View.GONE,
																 new PageDefinition(
																		 R.layout.feature_filters, View.GONE,
																		 new PageDefinition(
																			R.layout.feature_search, View.GONE,
																		 new PageDefinition(
																		 R.layout.feature_abrepeat, View.GONE,
																		 new PageDefinition(
																		 R.layout.feature_randomplay, View.GONE,
																		 null))))))))))))
			;

	/**
	 * Fixed for the life of the process, since it is set only in the constructor.
	 */
	private AbstractContent<?> content;

	Content(AbstractContent<?> content) {
		this.content = content;
	}

	public AbstractContent<?> getContent() {
		return content;
	}
}
