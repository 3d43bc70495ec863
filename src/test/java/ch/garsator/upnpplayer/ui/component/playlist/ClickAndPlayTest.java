/*
 * Starts the app with a synchronised test server, walks down the playlist's rows to a song and
 * clicks it in click & play mode. It then checks that the queue holds only that song and that
 * exactly one media player was created and started on its URL. Each media player made is recorded
 * through Robolectric's create listener.
 */
package ch.garsator.upnpplayer.ui.component.playlist;

import android.widget.ListView;

import ch.garsator.upnpplayer.GarsatorUPnPPlayer;
import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.context.player.Player;
import ch.garsator.upnpplayer.context.player.PlayerState;
import ch.garsator.upnpplayer.dto.DtoSong;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static ch.garsator.upnpplayer.AppTestSupport.*;
import static org.junit.Assert.assertEquals;

/** In click & play mode a click on a song replaces the play queue with it and the player starts it. */
@RunWith(RobolectricTestRunner.class)
public class ClickAndPlayTest {

	@Test
	public void clickOnSongPlaysIt() throws Exception {
		// Every data source gets media info with a 1000 ms length and no preparation delay, so the
		// fake player can prepare any URL.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		List<ShadowMediaPlayer> devices = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> devices.add(shadow));
		GarsatorUPnPPlayer activity = startWithSyncedServer();
		click(activity, R.id.home_playlist);
		ListView list = view(activity, R.id.playlist_sourcelist);
		idleUntil("the filters", 10, () -> rows(list).contains("UPnP Player Test Server-All"));
		// Each goDown names the row to open and the row expected to appear next, leading from the
		// server's All row through two levels to the song row.
		goDown(list, "UPnP Player Test Server-All", "The Testers");
		goDown(list, "The Testers", "Highway");
		goDown(list, "Highway", "Last Exit");

		clickRow(list, "Last Exit");
		Player player = GarsatorUPnPPlayerApplication.getInstance().getPlayer();
		List<DtoSong> queue = player.getSongsInPlayQueue();
		assertEquals(1, queue.size());
		assertEquals("Last Exit", queue.get(0).getTitle());
		idleUntil("the song playing", 10, () -> player.getPlayerState() == PlayerState.PLAYING);
		// A single recorded device shows that the click started playback with one media player and
		// did not create a second.
		assertEquals(1, devices.size());
		assertEquals(DataSource.toDataSource(queue.get(0).getSongURL().toString()), devices.get(0).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, devices.get(0).getState());
	}
}
