package ch.garsator.upnpplayer.util.effect;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Fades views out and in. The Runnable given runs on the UI thread once the fade has ended.
 */
public class LayoutFader {

	private static final long QUICK_DURATION_MS = 250;

	private static final LayoutFader instance = new LayoutFader();

	public static LayoutFader getInstance() {
		return instance;
	}

	public void fadeOutQuick(View view, Runnable onFinished) {
		fade(view, 1f, 0f, onFinished);
	}

	public void fadeInQuick(View view, Runnable onFinished) {
		fade(view, 0f, 1f, onFinished);
	}

	private void fade(View view, float fromAlpha, float toAlpha, final Runnable onFinished) {
		AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
		animation.setDuration(QUICK_DURATION_MS);
		// Keeps a faded-out view invisible until the caller hides it or fades it in again.
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				onFinished.run();
			}
		});
		view.startAnimation(animation);
	}
}
