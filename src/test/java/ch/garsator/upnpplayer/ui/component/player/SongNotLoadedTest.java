/*
 * Makes the fake media player throw an IOException for the first song's URL and starts playback.
 * The error text must name that song. The player must then play the second song with the error
 * text hidden again.
 */
package ch.garsator.upnpplayer.ui.component.player;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.context.player.Player;
import ch.garsator.upnpplayer.context.player.PlayerState;
import ch.garsator.upnpplayer.dto.DtoSong;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/** A song the device cannot load is named in the could-not-load text and the next song plays. */
@RunWith(RobolectricTestRunner.class)
public class SongNotLoadedTest {

	@Test
	public void showsTheFailureAndGoesOnToTheNextSong() throws Exception {
		final Activity activity = AppTestSupport.start(false);
		final Player player = GarsatorUPnPPlayerApplication.getInstance().getPlayer();
		final List<DtoSong> songs = AppTestSupport.storeServerSongs(60000);
		// the server no longer has the first song
		ShadowMediaPlayer.addException(DataSource.toDataSource(songs.get(0).getSongURL().toString()),
				new IOException("404 Not Found"));
		// The exception is registered before the songs are queued and played, so setting the first
		// data source already fails.
		player.addToPlayQueue(songs);
		AppTestSupport.click(activity, R.id.home_player);
		AppTestSupport.click(activity, R.id.player_controll_play);

		final TextView error = AppTestSupport.view(activity, R.id.error_text);
		// The text names the failed song by its title, and First Light is the title of the first
		// stored song.
		AppTestSupport.idleUntil("the could-not-load text", 10, () -> error.getVisibility() == View.VISIBLE
				&& "Could not load the song First Light".equals(error.getText().toString()));
		final DataSource second = DataSource.toDataSource(songs.get(1).getSongURL().toString());
		// Requiring GONE as well checks that the error text is hidden once the next song plays,
		// not only that playback moved on.
		AppTestSupport.idleUntil("the next song", 10, () -> player.getPlayerState() == PlayerState.PLAYING
				&& second.equals(shadowOf(AppTestSupport.mediaPlayer()).getDataSource())
				&& error.getVisibility() == View.GONE);
	}
}
