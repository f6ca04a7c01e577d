/*
 * Loads the advanced preference screen into the settings' named preferences file, then shows two
 * preferences that start hidden: one when Prefs.experimental is set, the other when
 * Prefs.isFeatureUnlocked() returns true.
 */
package codes.mana.celeste;

import android.os.Bundle;

import androidx.preference.Preference;

public class AdvancedSettingsFragment extends BaseSettingsFragment {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The file name must be set before inflating so the inflated preferences read and write
        // that file instead of the default one.
        getPreferenceManager().setSharedPreferencesName("codes.celeste.launcher.sheena");
        setPreferencesFromResource(R.xml.preferences_advanced, rootKey);
        Prefs prefs = Prefs.instance;
        if (prefs.experimental) {
            Preference preference = findPreference(getString(R.string.a48695620d304465a206));
            // findPreference returns null when no preference in the inflated screen has this key,
            // so the reveal is skipped.
            if (preference != null) {
                preference.setVisible(true);
            }
        }
        if (prefs.isFeatureUnlocked()) {
            Preference preference = findPreference(getString(R.string.fa9134e7572543369175));
            if (preference != null) {
                preference.setVisible(true);
            }
        }
    }
}
