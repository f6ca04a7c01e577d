/*
 * Lists each profile's launchable activities through the platform launcher apps service, turning
 * each one into a LauncherItem with its label, install and update times and version. The base
 * class's getItems() calls getItems(profile) once per profile. getLabel and getVersionCode are
 * overridden by the subclasses for newer platforms. PackageCallback passes every package event on
 * to a ProfileTracker's reloadProfile, with the profile of the event's user.
 */
package codes.mana.celeste;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.UserHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher apps access through {@link LauncherApps}, available from Lollipop on.
 */
public class LollipopLauncherApi extends LauncherApi {
    public final LauncherApps launcherApps;
    /**
     * Registered at start-up; null until then and after termination.
     */
    public PackageCallback callback;

    public LollipopLauncherApi() {
        launcherApps = (LauncherApps) Andromeda.instance.getSystemService(Context.LAUNCHER_APPS_SERVICE);
    }

    @Override
    public List<LauncherItem> getItems(AppInfo profile) {
        PackageManager packageManager = Andromeda.instance.getPackageManager();
        List<LauncherItem> items = new ArrayList<>();
        // A null package name asks for the launchable activities of every package in that
        // profile's user.
        for (LauncherActivityInfo info : launcherApps.getActivityList(null, profile.user)) {
            ComponentName componentName = info.getComponentName();
            // These defaults stay in the item when the package lookup below fails.
            long lastUpdateTime = 0;
            long versionCode = 0;
            String versionName = "";
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(componentName.getPackageName(), 0);
                lastUpdateTime = packageInfo.lastUpdateTime;
                versionCode = getVersionCode(packageInfo);
                // A package without a version name is stored with an empty one, so the item never
                // holds null here.
                versionName = packageInfo.versionName == null ? "" : packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException ignored) {
                // Installed in another profile only: no version is known
            }
            // String.valueOf turns a null label into the text "null" rather than failing.
            items.add(new LauncherItem(profile, componentName.getPackageName(), componentName.getClassName(),
                    String.valueOf(getLabel(info)), 1L, info.getFirstInstallTime(), lastUpdateTime, versionCode, versionName));
        }
        return items;
    }

    public CharSequence getLabel(LauncherActivityInfo info) {
        return info.getLabel();
    }

    @SuppressWarnings("deprecation")
    public long getVersionCode(PackageInfo packageInfo) {
        return packageInfo.versionCode;
    }

    /**
     * Loads the apps of a profile again whenever one of its packages changes.
     */
    public static class PackageCallback extends LauncherApps.Callback {
        /**
         * Every callback reloads the whole profile, whichever packages it names and whatever the
         * replacing flag says.
         */
        public final ProfileTracker tracker;

        public PackageCallback(ProfileTracker tracker) {
            this.tracker = tracker;
        }

        @Override
        public void onPackageRemoved(String packageName, UserHandle user) {
            // fromUserHandle returns the single shared AppInfo for that user's serial number, so
            // the tracker gets the same instance the items carry.
            tracker.reloadProfile(AppInfo.fromUserHandle(user));
        }

        @Override
        public void onPackageAdded(String packageName, UserHandle user) {
            tracker.reloadProfile(AppInfo.fromUserHandle(user));
        }

        @Override
        public void onPackageChanged(String packageName, UserHandle user) {
            tracker.reloadProfile(AppInfo.fromUserHandle(user));
        }

        @Override
        public void onPackagesAvailable(String[] packageNames, UserHandle user, boolean replacing) {
            tracker.reloadProfile(AppInfo.fromUserHandle(user));
        }

        @Override
        public void onPackagesUnavailable(String[] packageNames, UserHandle user, boolean replacing) {
            tracker.reloadProfile(AppInfo.fromUserHandle(user));
        }
    }
}
