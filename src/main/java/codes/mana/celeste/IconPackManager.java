package codes.mana.celeste;

/**
 * Hands the current state (the launchable apps) to the activity on screen.
 */
public final class IconPackManager {
    public static IconPackManager instance;

    /**
     * The activity on screen, or null; set and cleared while holding this object's monitor.
     */
    public Listener listener;

    public interface Listener {
        /**
         * Shows the apps it holds.
         */
        void filterApps();
    }

    /**
     * Gives the listener the current apps and lets it show them. Call it on the main thread,
     * holding this object's monitor.
     */
    public void notifyListener() {
        if (listener != null) {
            ((Rose) listener).allApps = Registry.launcherItems.getAll();
            listener.filterApps();
        }
    }
}
