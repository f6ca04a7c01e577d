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

    /**
     * The items and the listener last handed on, so a resume with nothing new leaves the grid as
     * it is.
     */
    public Registry.Items handedItems;
    public Listener handedListener;

    public interface Listener {
        /**
         * Shows the apps it holds.
         */
        void filterApps();
    }

    /**
     * Gives the listener the current apps and lets it show them, unless it was already given
     * them. Call it on the main thread, holding this object's monitor.
     */
    public void notifyListener() {
        Registry.Items items = Registry.launcherItems;
        // Compared by identity. A new Items object or a new activity is handed the apps again; the
        // same pair does nothing.
        if (listener != null && (items != handedItems || listener != handedListener)) {
            handedItems = items;
            handedListener = listener;
            ((Rose) listener).allApps = items.getAll();
            // Runs after allApps is set, so it sees the items now recorded in handedItems.
            listener.filterApps();
        }
    }
}
