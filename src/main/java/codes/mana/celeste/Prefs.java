package codes.mana.celeste;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * The settings of the app: the preference file every settings screen writes, read by key
 * resource, plus the mode flags of this run.
 */
public final class Prefs {
    /**
     * The preferences of the running application; replaced when the application is created.
     */
    public static Prefs instance;

    /**
     * The file every settings screen writes.
     */
    public final SharedPreferences sharedPreferences;
    public final Resources resources;

    /**
     * Mode flags of this run, all off until something turns them on.
     */
    public boolean advanced;
    public boolean experimental;
    public boolean featureUnlocked;

    public Prefs(Context context) {
        resources = context.getResources();
        // Every Prefs opens this same private file, so a value written through one instance is
        // seen by all.
        sharedPreferences = context.getSharedPreferences("codes.celeste.launcher.sheena", Context.MODE_PRIVATE);
    }

    /**
     * @return the preference key that the string resource holds.
     */
    public String getKey(int keyRes) {
        // Keys live in string resources, so readers and writers use the same key text.
        return resources.getString(keyRes);
    }

    public int getInt(int keyRes, int defaultValue) {
        return sharedPreferences.getInt(getKey(keyRes), defaultValue);
    }

    public boolean getBoolean(int keyRes, boolean defaultValue) {
        return sharedPreferences.getBoolean(getKey(keyRes), defaultValue);
    }

    /**
     * @return an integer resource (a default value), not a preference.
     */
    public int getInteger(int integerRes) {
        return resources.getInteger(integerRes);
    }

    public boolean isReady() {
        return sharedPreferences != null;
    }

    public boolean isAdvanced() {
        return advanced;
    }

    /**
     * Debug rows follow the logger's switch.
     */
    public boolean isEnabled() {
        return Logger.enabled;
    }

    public boolean isFeatureUnlocked() {
        return featureUnlocked;
    }

    /**
     * Labels are shown unless their text scale is set to zero.
     */
    public boolean showLabels() {
        // A stored scale of 0 or less hides the labels. With nothing stored, the resource default
        // decides.
        return getInt(R.string.ff711583581046f09370, getInteger(R.integer.p_labels_text_scale_default)) > 0;
    }

    /**
     * @return the night mode for a stored theme type; unknown names get "BatterySaver".
     */
    public int parseThemeType(String themeType) {
        // themeType must not be null, since a switch on a null String throws NullPointerException.
        switch (themeType) {
            case "Light":
                return AppCompatDelegate.MODE_NIGHT_NO;
            case "Dark":
                return AppCompatDelegate.MODE_NIGHT_YES;
            case "System":
                return AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
            // Matching is case-sensitive, so "dark" also lands here.
            default:
                return AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY;
        }
    }
}
