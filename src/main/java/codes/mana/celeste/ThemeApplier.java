package codes.mana.celeste;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Applies a theme type to every activity of the app.
 */
public final class ThemeApplier {
    /**
     * @param nightMode the night mode of a theme type, from {@link Prefs#parseThemeType(String)}.
     */
    public static void apply(int nightMode) {
        // Applies to every activity; AppCompat recreates those already shown whose mode changes.
        AppCompatDelegate.setDefaultNightMode(nightMode);
    }
}
