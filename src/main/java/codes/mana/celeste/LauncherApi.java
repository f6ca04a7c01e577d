package codes.mana.celeste;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the launchable apps; the instance fits the running platform version.
 */
public abstract class LauncherApi {
    public static LauncherApi instance;

    /**
     * @return the launchable apps of every profile, in a new list the caller may change.
     */
    public List<LauncherItem> getItems() {
        List<LauncherItem> items = new ArrayList<>();
        // Profiles come in the order queryProfiles gives, and each profile's apps stay together.
        for (AppInfo profile : Registry.themeSource.queryProfiles()) {
            items.addAll(getItems(profile));
        }
        return items;
    }

    /**
     * @return the launchable apps of one profile.
     */
    public abstract List<LauncherItem> getItems(AppInfo profile);
}
