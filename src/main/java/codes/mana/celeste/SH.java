/*
 * Loads preferences_shortcuts into this settings screen, backed by a named shared-preferences file
 * rather than the default one.
 */
package codes.mana.celeste;

import android.os.Bundle;

public class SH extends BaseSettingsFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        getPreferenceManager().setSharedPreferencesName("codes.celeste.launcher.sheena");
        setPreferencesFromResource(R.xml.preferences_shortcuts, rootKey);
    }
}
