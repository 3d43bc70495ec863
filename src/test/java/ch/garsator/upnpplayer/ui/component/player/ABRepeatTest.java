/*
 * Plays a 200-second song, switches the repeat button to A-B, and checks that the range slider
 * appears. Dragging its two thumbs sets A and B, which are shown as the current and max time.
 * Playback must then stay within that range. drag sends a down, move and up touch at the slider's
 * vertical middle; text reads a trimmed TextView.
 */
package ch.garsator.upnpplayer.ui.component.player;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.context.player.Player;
import ch.garsator.upnpplayer.context.player.PlayerState;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** In A-B mode the range slider shows; the chosen range is shown as times and played in a loop. */
@RunWith(RobolectricTestRunner.class)
public class ABRepeatTest {

	@Test
	public void choosesARangeAndLoopsIt() throws Exception {
		final Activity activity = AppTestSupport.start(false);
		final Player player = GarsatorUPnPPlayerApplication.getInstance().getPlayer();
		player.addToPlayQueue(AppTestSupport.storeServerSongs(200000));
		AppTestSupport.click(activity, R.id.home_player);
		AppTestSupport.click(activity, R.id.player_controll_play);
		AppTestSupport.idleUntil("the song plays", 10, () -> player.getPlayerState() == PlayerState.PLAYING);

		ViewGroup slot = AppTestSupport.view(activity, R.id.player_controll_repeatposition_xy);
		View slider = slot.getChildAt(0);
		assertEquals(View.GONE, slider.getVisibility());
		// From the starting mode none, three clicks reach A-B; the slider is the first child of
		// the repeatposition slot and stays GONE until then.
		for (int i = 0; i < 3; i++) {
			AppTestSupport.click(activity, R.id.player_controll_repeatall); // one, all, A-B
		}
		AppTestSupport.idleFor(100);
		assertEquals(View.VISIBLE, slider.getVisibility());
		assertTrue(text(activity, R.id.info_hintline).contains("A-B"));

		// drags A from the left end to a quarter and B from the right end to the half of the bar
		int thumb = activity.getResources().getDrawable(R.drawable.button_range_a).getIntrinsicWidth();
		// A thumb's centre travels from thumb/2 to width - thumb/2. A quarter of that track
		// therefore maps to a quarter of the 200000 ms song, 50000 ms, shown as 00:50; half maps
		// to 100000 ms, shown as 01:40. B's drag starts at the right end, where B sits.
		drag(slider, 0, thumb / 2f + 0.25f * (slider.getWidth() - thumb));
		drag(slider, slider.getWidth(), thumb / 2f + 0.5f * (slider.getWidth() - thumb));
		assertEquals("00:50", text(activity, R.id.player_controll_currenttime));
		assertEquals("01:40", text(activity, R.id.player_controll_maxtime));

		// playback before A or past B goes to A
		AppTestSupport.idleUntil("the jump to A", 5, () -> AppTestSupport.mediaPlayer().getCurrentPosition() == 50000);
		// Idling 55 s of looper time from A at 50 s would carry playback to 105 s, past B at 100
		// s. The next wait needs a jump back below 100000, and the following assert that it is at
		// least 50000 shows it landed inside the range.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(55)); // past B without the jump
		AppTestSupport.idleUntil("the jump back to A", 5, () -> AppTestSupport.mediaPlayer().getCurrentPosition() < 100000);
		assertTrue(AppTestSupport.mediaPlayer().getCurrentPosition() >= 50000);
	}

	private static void drag(View slider, float from, float to) {
		slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, slider.getHeight() / 2f, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, to, slider.getHeight() / 2f, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to, slider.getHeight() / 2f, 0));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) AppTestSupport.view(activity, id)).getText().toString().trim();
	}
}
