/*
 * Loads preferences_about into this settings screen, backed by the same named shared-preferences
 * file as the other screens.
 */
package codes.mana.celeste;

import android.os.Bundle;

public class W extends BaseSettingsFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        getPreferenceManager().setSharedPreferencesName("codes.celeste.launcher.sheena");
        setPreferencesFromResource(R.xml.preferences_about, rootKey);
    }
}
