package codes.mana.celeste;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

public class AdvancedSettingsFragment extends BaseSettingsFragment {
    @Override
    public void y0(Bundle savedInstanceState, String rootKey) {
        qb manager = this.a_22;
        manager.a_10 = "codes.celeste.launcher.sheena";
        manager.a_5 = null;
        B0(R.xml.preferences_advanced, rootKey);
        Prefs prefs = Prefs.instance;
        // Hidden preferences are made visible only when the matching experimental or feature flag
        // is on.
        if (prefs.experimental) {
            Preference preference = a(B(R.string.a48695620d304465a206));
            if (preference != null) {
                preference.I(true);
            }
        }
        if (prefs.isFeatureEnabled()) {
            Preference preference = (PreferenceCategory) a(B(R.string.fa9134e7572543369175));
            if (preference != null) {
                preference.I(true);
            }
        }
    }
}
