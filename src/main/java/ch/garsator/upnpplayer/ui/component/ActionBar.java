/*
 * Manages the action bar strip of the activity. activate(entry) first re-inflates the strip when
 * the entry's ActionBarType differs from the current one. It then wires the navigation buttons for
 * GENERAL or starts the cloud animation for EMPTY. Finally it records the entry as active and
 * repaints every registered entry's button with its active or inactive background. Inflating only
 * on a type change keeps views and listeners alive while moving between entries of the same type.
 */
package ch.garsator.upnpplayer.ui.component;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.ui.framework.AbstractActionBar;
import ch.garsator.upnpplayer.ui.framework.AbstractActionBarEntry;
import ch.garsator.upnpplayer.ui.framework.AbstractActivity;

import java.util.List;

public class ActionBar extends AbstractActionBar {

	public ActionBar(AbstractActivity baseActivity,
			List<AbstractActionBarEntry> actionbarEntries) {
		super(baseActivity, actionbarEntries);
	}

	public void activate(AbstractActionBarEntry newActiveActionBarEntry) {
		// Runs while activeActionBarEntry still holds the previous entry, so the type comparison
		// inside setActionBar is made against the old state before it is overwritten.
		setActionBar(newActiveActionBarEntry);
		this.activeActionBarEntry = newActiveActionBarEntry;
		activate();
	}

	/**
	 * Every registered entry is visited. Only the one of the active type that equals the active
	 * entry gets its active image; all others get their inactive image. Example: with the GENERAL
	 * home entry active, home shows its active image and player, playlist and server show inactive
	 * ones.
	 */
	private void activate() {
		ActionBarType type = getActiveActionBarType();
		AbstractActionBarEntry entry = getActiveActionBarEntry();

		for (AbstractActionBarEntry actionBarEntry : actionbarEntries) {

			Button button = null;
			int background = 0;

			if (actionBarEntry.getType().equals(type)
					&& actionBarEntry.equals(entry)) {

				button = ((Button) (baseView.findViewById(entry
						.getImageButtonId())));
				background = activeActionBarEntry.getActiveImage();
			} else {
				button = ((Button) (baseView.findViewById(actionBarEntry
						.getImageButtonId())));
				background = actionBarEntry.getInactiveImage();

			}
			// Entries whose button is not in the currently inflated strip resolve to null, and a
			// background of 0 means no resource; both cases are skipped instead of failing.
			if (button != null && background != 0) {
				button.setBackgroundResource(background);
			}
		}

	}

	private void setActionBar(AbstractActionBarEntry newActiveActionBarEntry) {
		ActionBarType actionBarType = newActiveActionBarEntry.getType();

		// Inflates on the first activation, or when the type changes. For two GENERAL entries in a
		// row, the existing views and listeners are kept.
		if (getActiveActionBarType() == null
				|| !newActiveActionBarEntry.getType().equals(
						getActiveActionBarType())) {
			try {
				LinearLayout layout = ((LinearLayout) baseView
						.findViewById(getLayoutId()));

				// Clears the previous strip so that inflating the new type does not stack two bars
				// in the container.
				layout.removeAllViews();

				LayoutInflater inflater = (LayoutInflater) baseView
						.getBaseContext().getSystemService(
								Activity.LAYOUT_INFLATER_SERVICE);

				inflater.inflate(actionBarType.getId(), layout, true);
			} catch (Exception e) {
				// Any failure while finding the container or inflating is rethrown unchecked,
				// stopping the activation.
				throw new RuntimeException("Could not attach action bar to layout", e);
			}
			
			// Listeners and animations can only be attached here, after inflation, because the
			// buttons and cloud views exist only once the type's layout is in place.
			switch (actionBarType) {
			case GENERAL:
				initGeneralActionBar();
				break;
			case EMPTY:
				initEmptyActionBar();
				break;
			default:
				break;
			}
		}
	}

	private void initEmptyActionBar() {
		// A new animator is built each time the EMPTY strip is inflated. The constructor prepares
		// the animation sets and resume starts them.
		CloudAnimator clouder = new CloudAnimator(baseView);
		clouder.resume();

	}

	/**
	 * Provide all listener to the possible intents for the general action bar
	 */
	private void initGeneralActionBar() {
		Button home = (Button) baseView.findViewById(R.id.action_bar_general_home);
		home.setOnClickListener(new GoToHomeAction());

		Button player = (Button) baseView.findViewById(R.id.action_bar_general_player);
		player.setOnClickListener(new GoToPlayerAction());

		Button playlist = (Button) baseView.findViewById(R.id.action_bar_general_playlist);
		playlist.setOnClickListener(new GoToPlaylistAction());

		Button server = (Button) baseView.findViewById(R.id.action_bar_general_server);
		server.setOnClickListener(new GoToServerAction());
	}

	/**
	 * Moves three cloud images across the strip in an endless loop at different speeds. Each cloud
	 * fades in once and has its own start delay.
	 */
	public class CloudAnimator {
		/**
		 * 60000 ms, a 60-second pass for cloud3; the other clouds scale this base.
		 */
		private static final int MOVE_ANIMATION_DURATION = 60000;
		private final AbstractActivity baseView;
		private AnimationSet animations3;
		private AnimationSet animations2;
		private AnimationSet animations1;

		public CloudAnimator(AbstractActivity baseView) {
			this.baseView = baseView;

			init();
		}

		public void resume() {
			ImageView cloud = (ImageView) baseView
					.findViewById(R.id.actionbar_empty_cloud1);
			// Alpha 230 of 255 leaves the first cloud about 90% opaque.
			cloud.setAlpha(230);
			cloud.setAnimation(animations1);
			animations1.startNow();

			ImageView cloud2 = (ImageView) baseView
					.findViewById(R.id.actionbar_empty_cloud2);
			cloud2.setAnimation(animations2);
			animations2.startNow();

			ImageView cloud3 = (ImageView) baseView
					.findViewById(R.id.actionbar_empty_cloud3);
			cloud3.setAnimation(animations3);
			animations3.startNow();
		}

		private void init() {
			setupCloud1();
			setupCloud2();
			setupCloud3();
		}

		private void setupCloud3() {
			// Passing true makes the children share the set's linear interpolator, so the clouds
			// drift at constant speed.
			animations3 = new AnimationSet(true);
			// 10 seconds of delay before cloud3 appears.
			animations3.setStartOffset(1000 * 10);
			animations3.setInterpolator(new LinearInterpolator());

			int duration = MOVE_ANIMATION_DURATION;
			// X runs from one parent width left of the view to one parent width right, so the
			// cloud enters and leaves the strip completely; Y stays fixed.
			TranslateAnimation animationTranslate = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
			animationTranslate.setDuration(duration);
			// Only the translation repeats; the fade-in runs once.
			animationTranslate.setRepeatCount(Animation.INFINITE);
			Animation animationFadein = new AlphaAnimation(0f, 1.0f);

			animationFadein.setDuration(7000);

			animations3.addAnimation(animationTranslate);
			animations3.addAnimation(animationFadein);
		}

		private void setupCloud2() {
			animations2 = new AnimationSet(true);
			animations2.setStartOffset(1000 * 3);
			animations2.setInterpolator(new LinearInterpolator());

			// 60000 * 5 / 3 = 100000 ms, making cloud2 the slowest.
			int duration = MOVE_ANIMATION_DURATION * 5 / 3;
			Animation animationTranslate = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
			animationTranslate.setDuration(duration);
			animationTranslate.setRepeatCount(Animation.INFINITE);
			Animation animationFadein = new AlphaAnimation(0f, 1.0f);
			animationFadein.setDuration(5000);

			animations2.addAnimation(animationTranslate);
			animations2.addAnimation(animationFadein);
		}

		private void setupCloud1() {
			animations1 = new AnimationSet(true);
			animations1.setInterpolator(new LinearInterpolator());

			// 60000 * 5 / 6 = 50000 ms, making cloud1 the fastest. It has no start offset, so it
			// is the first to move.
			int duration = MOVE_ANIMATION_DURATION * 5 / 6;
			Animation animationTranslate = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
			animationTranslate.setDuration(duration);
			animationTranslate.setRepeatCount(Animation.INFINITE);
			Animation animationFadein = new AlphaAnimation(0f, 1.0f);
			animationFadein.setDuration(7000);

			animations1.addAnimation(animationTranslate);
			animations1.addAnimation(animationFadein);
		}
	}

	/**
	 * The four navigation listeners differ only in which Content screen they load through
	 * baseView.
	 */
	private class GoToHomeAction implements View.OnClickListener {
		public void onClick(View v) {
			baseView.loadContent(Content.HOME);
		}
	}

	private class GoToPlayerAction implements View.OnClickListener {
		public void onClick(View v) {
			baseView.loadContent(Content.PLAYER);
		}
	}

	private class GoToPlaylistAction implements View.OnClickListener {
		public void onClick(View v) {
			baseView.loadContent(Content.PLAYLIST);
		}
	}

	private class GoToServerAction implements View.OnClickListener {
		public void onClick(View v) {
			baseView.loadContent(Content.SERVER);
		}
	}

	/**
	 * setActionBar looks up the container for the strip with this id.
	 */
	public int getLayoutId() {
		return R.layout.actionbar;
	}
}
