package codes.mana.celeste;

import androidx.preference.Preference;

/**
 * Applies a newly chosen theme type as soon as the theme preference changes.
 */
public class ThemeTypeListener implements Preference.OnPreferenceChangeListener {

    public static final Preference.OnPreferenceChangeListener instance = new ThemeTypeListener();

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        ThemeApplier.apply(Prefs.instance.parseThemeType((String) newValue));
        // The value must be a String; returning true lets the preference store it after the theme
        // is applied.
        return true;
    }
}
