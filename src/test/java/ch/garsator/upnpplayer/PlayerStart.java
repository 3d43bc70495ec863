package ch.garsator.upnpplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.garsator.upnpplayer.dto.MediaServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start under Robolectric, the host that stands in for Android here: run only by the README's start
 * command, never by the test command. It does the system's part and no more: Wi-Fi reports the address given by the
 * UPNP_WIFI_ADDRESS environment variable, the connectivity broadcast is sent, the launcher activity runs its lifecycle
 * (started twice, as a first and a later start), the main looper runs for -Drun.seconds, then the visible screen's
 * texts are printed and a screenshot is written to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerStart {

	@Test
	public void start() throws Exception {
		Context context = GarsatorUPnPPlayerApplication.getInstance();
		connectWifi(context, System.getenv().getOrDefault("UPNP_WIFI_ADDRESS", ""));

		ActivityController<GarsatorUPnPPlayer> first = Robolectric.buildActivity(GarsatorUPnPPlayer.class).setup();
		print("first start", first.get());
		first.pause().stop().destroy();
		ActivityController<GarsatorUPnPPlayer> later = Robolectric.buildActivity(GarsatorUPnPPlayer.class).setup();

		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		long end = System.currentTimeMillis() + 1000L * Long.getLong("run.seconds", 10);
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
		for (MediaServer server : GarsatorUPnPPlayerApplication.getInstance().getUpnpService().getMediaServerList()) {
			System.out.println("media server found: " + server);
		}
		print("later start", later.get());
		View root = later.get().getWindow().getDecorView().getRootView();
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new android.graphics.Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	private static void connectWifi(Context context, String address) throws Exception {
		if (address.isEmpty()) {
			return;
		}
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		android.net.wifi.WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setInetAddress(InetAddress.getByName(address));
		shadowOf(wifiManager).setConnectionInfo(wifiInfo);
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static void print(String title, Activity activity) {
		System.out.println("== screen (" + title + ") ==");
		printTexts(activity.getWindow().getDecorView());
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
