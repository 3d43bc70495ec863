package ch.garsator.upnpplayer.ui.component.player;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import ch.garsator.upnpplayer.AppTestSupport;
import ch.garsator.upnpplayer.GarsatorUPnPPlayer;
import ch.garsator.upnpplayer.R;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import static org.robolectric.Shadows.shadowOf;

/** A song with an album-art URL shows that picture as its cover; one without shows the disc. */
@RunWith(RobolectricTestRunner.class)
public class CoverArtTest {

	@Test
	public void theCoverShowsTheAlbumArtOrTheDisc() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(60, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		HttpServer art = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		art.createContext("/cover.png", exchange -> {
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		art.start();
		try {
			GarsatorUPnPPlayer activity = AppTestSupport.start(false);
			AppTestSupport.queueSongs("http://127.0.0.1:" + art.getAddress().getPort() + "/cover.png", "Art Song");
			AppTestSupport.queueSongs("file:///", "Plain Song"); // a server without album art, as synchronised
			AppTestSupport.click(activity, R.id.home_player);
			ImageView cover = AppTestSupport.view(activity, R.id.player_songs_header_cover);

			AppTestSupport.playFromQueueList(activity, 0);
			AppTestSupport.idleUntil("the album art", 10, () -> cover.getVisibility() == View.VISIBLE
					&& cover.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 60);

			// a device decodes no picture from what file:/// gives (a folder listing); Robolectric's decoder makes
			// one up unless told not to (which it is not for the picture above: it reads a stream twice)
			ShadowBitmapFactory.setAllowInvalidImageData(false);
			AppTestSupport.playFromQueueList(activity, 1);
			AppTestSupport.idleUntil("the disc", 10, () -> cover.getVisibility() == View.VISIBLE
					&& shadowOf(cover.getDrawable()).getCreatedFromResId() == R.drawable.disc);
		} finally {
			art.stop(0);
		}
	}
}
