package codes.mana.celeste;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the published items in step with the profiles and packages: a profile's apps are loaded
 * again when it or one of its packages changes, and dropped when the profile is removed.
 */
public final class ProfileTracker implements ThemeSource.ProfileListener {

    /**
     * Loads the profile's apps again on the worker thread (the database refuses the main thread),
     * keeping what the published items hold for them, and saves them.
     */
    public void reloadProfile(AppInfo profile) {
        Andromeda.workerHandler.post(() -> {
            // Taken because updateProfile requires it, so two reloads cannot build on the same
            // snapshot and publish over each other.
            synchronized (this) {
                Map<LauncherItem.Identity, LauncherItem> known = new HashMap<>();
                for (LauncherItem item : Registry.launcherItems.getAll()) {
                    // Keyed by identity, so if an identity appears twice in the snapshot, its last
                    // item wins.
                    known.put(item.identity, item);
                }
                updateProfile(profile, merge(Registry.launcherApi.getItems(profile), known));
            }
            // Runs outside the monitor, after the new items are published.
            Andromeda.instance.flushTasks();
        });
    }

    /**
     * Puts the given items in place of the profile's published ones; null drops them. Call it
     * holding this object's monitor.
     */
    public void updateProfile(AppInfo profile, @Nullable List<LauncherItem> items) {
        // Built from a fresh copy, so the published holder is never changed in place. Items of
        // other profiles keep their order, ahead of the new ones.
        List<LauncherItem> all = new ArrayList<>();
        for (LauncherItem item : Registry.launcherItems.getAll()) {
            // By user, since a removed profile has no serial number any more
            if (!item.profile.user.equals(profile.user)) {
                all.add(item);
            }
        }
        if (items != null) {
            all.addAll(items);
        }
        publish(all);
    }

    /**
     * Carries the label, flags and usage of the known items onto the live ones; the items of a
     * quiet profile are hidden.
     */
    public List<LauncherItem> merge(List<LauncherItem> live, Map<LauncherItem.Identity, LauncherItem> known) {
        List<LauncherItem> items = new ArrayList<>(live.size());
        for (LauncherItem item : live) {
            LauncherItem knownItem = known.get(item.identity);
            if (knownItem != null) {
                item = knownItem.merge(item);
            }
            // Set on every item, merged or not, so the flag always follows the profile's current
            // quiet state.
            item.setStateFlag(4, Registry.themeSource.isProfileQuiet(item.profile));
            items.add(item);
        }
        return items;
    }

    /**
     * Publishes the items and lets the activity on screen show them.
     */
    public void publish(List<LauncherItem> items) {
        // Replaced as a whole; a reader holding the old holder keeps a consistent list.
        Registry.launcherItems = new Registry.Items(items);
        Andromeda.mainHandler.post(() -> {
            IconPackManager iconPackManager = Registry.iconPackManager;
            synchronized (iconPackManager) {
                iconPackManager.notifyListener();
            }
        });
    }
}
