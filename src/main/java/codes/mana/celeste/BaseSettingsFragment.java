/*
 * Base for the settings screens: keeps preferences in one named shared preferences file, titles
 * the activity toolbar after the current screen and handles several action preferences by key. A
 * click on those keys restarts the app, briefly enables the Dummy component and sends a HOME
 * intent, builds a single-choice icon-pack dialog from activities matching IconIntents.ACTIONS, or
 * queries profiles. Any other key falls through to the default handling. The change listener is
 * registered in onResume and removed in onPause, so changes arrive only while the screen is in the
 * foreground.
 */
package codes.mana.celeste;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base implementation of a settings screen.
 * Handles the restart, default launcher chooser and icon pack preferences,
 * and keeps the toolbar title in sync with the preference screen.
 */
@SuppressWarnings("EmptyMethod")
public abstract class BaseSettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final int INITIAL_STATE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here balances the registration in onResume, so the listener is never added
        // twice.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if (activity != null) {
            Toolbar tb = activity.findViewById(R.id.toolbar);
            if (tb != null) {
                // Runs on every resume, so going back to a screen restores its own title.
                tb.setTitle(getPreferenceScreen().getTitle());
            }
        }
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        String key = preference.getKey();
        if (key != null) {
            if (key.equals(getString(R.string.a5486867705b420699a8))) {
                Andromeda app = Andromeda.instance;
                PackageManager pm = app.getPackageManager();
                Intent intent = pm.getLaunchIntentForPackage(app.getPackageName());
                if (intent == null) {
                    Andromeda.showToast("Cannot restart application");
                } else {
                    // CLEAR_TASK with NEW_TASK drops the existing task, so the relaunch begins
                    // from the launch activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    app.startActivity(intent);
                    // Kill the current process so the relaunched task starts fresh
                    Runtime.getRuntime().exit(0);
                }
                // Reached only when no launch intent exists, because exit(0) does not return.
                return true;
            } else if (key.equals(getString(R.string.b4861178a549481298e4))) {
                Context ctx = Andromeda.instance;
                PackageManager pm = ctx.getPackageManager();
                ComponentName dummy = new ComponentName(ctx, Dummy.class);
                try {
                    // DONT_KILL_APP keeps this process running while the component state changes.
                    pm.setComponentEnabledSetting(dummy, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(intent);
                } catch (Exception ex) {
                    Logger.log(ex);
                } finally {
                    // Runs whether or not the HOME intent started, putting the component back to
                    // its manifest default.
                    pm.setComponentEnabledSetting(dummy, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
                }
                return true;
            } else if (key.equals(getString(R.string.c101122671874143a1a6))) {
                Context ctx = Andromeda.instance;
                Map<String, String> appNames = new HashMap<>();
                // An exception for one action only skips that action; the rest are still queried.
                for (String action : IconIntents.ACTIONS) try {
                    PackageManager pm = ctx.getPackageManager();
                    for (ResolveInfo resolveInfo : pm.queryIntentActivities(new Intent(action), 0)) {
                        ComponentName componentName = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                        // Entries are keyed by package, so a package matching several actions
                        // appears once, with the label from the last match.
                        appNames.put(componentName.getPackageName(), resolveInfo.loadLabel(pm).toString());
                    }
                } catch (Exception ex) {
                    // Skip actions that cannot be queried
                }
                List<String> items = new ArrayList<>(appNames.values());
                Collections.sort(items);
                // Labels are sorted first and the default entry then goes to index 0, so index 0
                // always means no icon pack.
                items.add(0, "System's default");
                String[] options = items.toArray(new String[0]);
                Prefs prefs = Prefs.instance;
                final String selectedPackage = prefs.sharedPreferences.getString(prefs.getKey(R.string.p_key_icon_pack_package_name), "");
                int checked = 0;
                // An empty saved value keeps index 0 checked. Otherwise the saved package's label
                // is looked up. If that package is no longer found, current is null, nothing
                // matches and checked stays -1, so no option is shown as selected.
                if (!selectedPackage.equals("")) {
                    String current = appNames.get(selectedPackage);
                    checked = -1;
                    for (int i = 0; i < options.length; i++) if (options[i].equals(current)) {
                        checked = i;
                        break;
                    }
                }
                Context context = getContext();
                // getContext is null when the fragment is detached; the click still counts as
                // handled, but no dialog is shown.
                if (context != null) {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                    builder.setTitle("Icon Pack");
                    IconPackClickListener listener = new IconPackClickListener(options, items, appNames, selectedPackage);
                    builder.setSingleChoiceItems(options, checked, listener);
                    builder.create().show();
                }
                return true;
            } else if (key.equals(getString(R.string.e9563281841d4854b701))) {
                List<AppInfo> installedApps = Registry.themeSource.queryProfiles();
                for (AppInfo info : installedApps) {
                }
                return true;
            }
        }
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passing null removes the dividers between preference rows.
        setDivider(null);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Subclasses that override this set the same file name themselves before inflating their
        // screen.
        getPreferenceManager().setSharedPreferencesName("codes.celeste.launcher.sheena");
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }
}
