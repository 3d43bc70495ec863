/*
 * Settings screen built from the upnp_player_preferences XML resource; MainActivity opens it and
 * picks up changed values through its shared-preference listener.
 */
package ch.garsator.upnpplayer.ui.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import ch.garsator.upnpplayer.R;

public class GarsatorUpnpPlayerPreferenceActivity extends PreferenceActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.upnp_player_preferences);
	}

}
