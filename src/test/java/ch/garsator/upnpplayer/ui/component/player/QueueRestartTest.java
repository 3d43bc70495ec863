/*
 * Builds a queue in a chosen order, then imitates a new process. It clears the application's
 * cached Player field and puts the freshly built Player into the PLAYER content. After starting a
 * new activity, it checks that the list keeps the order and the current song, and that play starts
 * that song. set writes a private field by reflection.
 */
package ch.garsator.upnpplayer.ui.component.player;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.context.player.Player;
import ch.garsator.upnpplayer.context.player.PlayerState;
import ch.garsator.upnpplayer.dto.DtoSong;
import ch.garsator.upnpplayer.ui.component.Content;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** After the app is started anew, the player shows the same queue and current song and plays it. */
@RunWith(RobolectricTestRunner.class)
public class QueueRestartTest {

	@Test
	public void showsTheStoredQueueAfterANewStart() throws Exception {
		Activity activity = AppTestSupport.start(false);
		List<DtoSong> songs = AppTestSupport.storeServerSongs(60000);
		// The order 2, 0, 3 differs from the stored list's, so the later check proves the order
		// itself was kept; the first queued song, Loud Road, is the current one.
		GarsatorUPnPPlayerApplication.getInstance().getPlayer()
				.addToPlayQueue(Arrays.asList(songs.get(2), songs.get(0), songs.get(3)));
		AppTestSupport.click(activity, R.id.home_player);
		assertEquals("Loud Road", title(activity));
		activity.finish();

		// a new process has a new Player, made from what the first one stored, and new screens using it
		set(GarsatorUPnPPlayerApplication.getInstance(), "player", null);
		final Player player = GarsatorUPnPPlayerApplication.getInstance().getPlayer();
		set(Content.PLAYER.getContent(), "player", player);
		activity = AppTestSupport.start(false);
		AppTestSupport.click(activity, R.id.home_player);

		ListView list = AppTestSupport.view(activity, R.id.player_sourcelist);
		assertEquals(3, list.getAdapter().getCount());
		String[] titles = { "Loud Road", "First Light", "Last Exit" };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((PlayerSongListArrayAdapterItem) list.getAdapter().getItem(i)).getSong().getTitle());
		}
		assertEquals("Loud Road", title(activity));
		AppTestSupport.click(activity, R.id.player_controll_play);
		final DataSource current = DataSource.toDataSource(songs.get(2).getSongURL().toString());
		AppTestSupport.idleUntil("the current song", 10, () -> player.getPlayerState() == PlayerState.PLAYING
				&& current.equals(shadowOf(AppTestSupport.mediaPlayer()).getDataSource()));
	}

	private static String title(Activity activity) {
		return ((TextView) AppTestSupport.view(activity, R.id.player_songs_header_title)).getText().toString().trim();
	}

	private static void set(Object target, String name, Object value) throws Exception {
		// getDeclaredField looks only at the object's exact class, not its superclasses, so the
		// field must be declared there; setAccessible lets a private field be written.
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}
}
