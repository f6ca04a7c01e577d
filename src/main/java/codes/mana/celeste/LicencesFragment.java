/*
 * Settings screen that inflates the open-source licences preference XML, bound to the same named
 * shared-preferences file as the other settings screens.
 */
package codes.mana.celeste;

import android.os.Bundle;

public class LicencesFragment extends BaseSettingsFragment {

	@Override
	public void onCreatePreferences(Bundle savedInstanceState,
	               String rootKey) {
		this.getPreferenceManager().setSharedPreferencesName("codes.celeste.launcher.sheena");
		this.setPreferencesFromResource(R.xml.preferences_open_source_licences, rootKey);
	}

}
