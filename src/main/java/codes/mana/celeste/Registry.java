package codes.mana.celeste;

import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The services and data of the running application, for the classes that cannot reach it
 * otherwise.
 */
public final class Registry {
    public static ThemeSource themeSource;
    public static LauncherApi launcherApi;
    public static IconPackManager iconPackManager;
    public static IconLoader iconLoader;
    /**
     * Package manager used for icon look-ups; set once the apps are loaded.
     */
    public static PackageManager packageRegistry;
    /**
     * The launchable items; a new holder is published on every change, the old one never changes.
     */
    public static volatile Items launcherItems = new Items(Collections.emptyList());

    public static final class Items {
        /**
         * Read through getAll rather than changed; a change is published as a new holder.
         */
        public final List<LauncherItem> items;

        public Items(List<LauncherItem> items) {
            this.items = items;
        }

        /**
         * @return a fresh copy, so callers may change it or hand views of it to other threads.
         */
        public List<LauncherItem> getAll() {
            // For the initial empty holder this gives an empty list, so readers at start-up get no
            // items rather than null.
            return new ArrayList<>(items);
        }
    }
}
