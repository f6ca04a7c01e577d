/*
 * Loads preferences_theme from the same named shared-preferences file the other settings screens
 * use, and sends changes of the theme-type preference to ThemeTypeListener.instance.
 */
package codes.mana.celeste;

import android.os.Bundle;

import androidx.preference.Preference;

public class T extends BaseSettingsFragment {
    public static final int DEFAULT_THEME_TYPE = 0;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        getPreferenceManager().setSharedPreferencesName("codes.celeste.launcher.sheena");
        setPreferencesFromResource(R.xml.preferences_theme, rootKey);

        Preference themeTypePref = findPreference(getString(R.string.p_key_theme_type));
        // Skipped when the loaded XML has no preference with that key.
        if (themeTypePref != null) {
            themeTypePref.setOnPreferenceChangeListener(ThemeTypeListener.instance);
        }
    }
}
