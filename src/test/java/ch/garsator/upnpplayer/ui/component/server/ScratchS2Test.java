package ch.garsator.upnpplayer.ui.component.server;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import ch.garsator.upnpplayer.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchS2Test {
	@Test
	public void t() throws Exception {
		long t0 = System.currentTimeMillis();
		GarsatorUPnPPlayer activity = AppTestSupport.start(false);
		System.out.println("started " + (System.currentTimeMillis() - t0) + " home=" + activity.findViewById(R.id.home_server));
		dump(activity.getWindow().getDecorView(), "");
		AppTestSupport.connectWifi();
		System.out.println("wifi " + (System.currentTimeMillis() - t0) + " home=" + activity.findViewById(R.id.home_server));
		dump(activity.getWindow().getDecorView(), "");
	}
	static void dump(View v, String ind) {
		if (v.getVisibility() != View.VISIBLE) return;
		String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
		System.out.println(ind + v.getClass().getSimpleName() + " " + id + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
	}
}
