package codes.mana.celeste;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.UserManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Start-up work. Made on the main thread, it starts watching packages and profiles for changes;
 * run on the worker thread, it loads the launchable apps of every profile, carries the stored
 * label, flags and usage onto them, then publishes and saves them.
 */
public final class StartupTask implements Runnable {
    public final Andromeda app;
    public final ProfileTracker tracker = new ProfileTracker();

    public StartupTask(Andromeda app) {
        this.app = app;
        // Registered at once, so that termination always finds the callback
        LollipopLauncherApi api = (LollipopLauncherApi) app.launcherApi;
        api.callback = new LollipopLauncherApi.PackageCallback(tracker);
        // From here on, package changes reach the tracker, even before run publishes the first
        // items.
        api.launcherApps.registerCallback(api.callback);

        ThemeSource.DefaultThemeSource themeSource = (ThemeSource.DefaultThemeSource) Registry.themeSource;
        themeSource.changeReceiver = new ThemeSource.DefaultThemeSource.ProfileChangeReceiver(tracker);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MANAGED_PROFILE_ADDED);
        filter.addAction(Intent.ACTION_MANAGED_PROFILE_REMOVED);
        filter.addAction(Intent.ACTION_MANAGED_PROFILE_AVAILABLE);
        filter.addAction(Intent.ACTION_MANAGED_PROFILE_UNAVAILABLE);
        filter.addAction(Intent.ACTION_MANAGED_PROFILE_UNLOCKED);
        // The profile broadcasts come from the system
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 a receiver registered at run time must say whether it is exported;
            // older releases take no flag.
            app.registerReceiver(themeSource.changeReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            app.registerReceiver(themeSource.changeReceiver, filter);
        }
    }

    @Override
    public void run() {
        // Needed before any stored record is read
        Profiles.support = new ProfileSupport.Platform((UserManager) app.getSystemService(Context.USER_SERVICE));
        // Set before the items are published, for the icon look-ups that follow.
        Registry.packageRegistry = app.getPackageManager();

        Map<LauncherItem.Identity, LauncherItem> stored = new HashMap<>();
        // Runs on the worker thread, because Room refuses the main thread.
        for (LauncherItemRecord record : app.datastore.getDao().getAll()) {
            LauncherItem item = LauncherItem.fromRecord(record);
            stored.put(item.identity, item);
        }
        // The same monitor reloadProfile takes, so a reload cannot interleave with this first
        // publish.
        synchronized (tracker) {
            tracker.publish(tracker.merge(app.launcherApi.getItems(), stored));
        }
        app.flushTasks();
    }
}
