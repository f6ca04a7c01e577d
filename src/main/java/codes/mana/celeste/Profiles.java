package codes.mana.celeste;

/**
 * The profile support in use; set at start-up before any stored item is read.
 */
public final class Profiles {
    /**
     * Null until StartupTask.run sets it on the worker thread.
     */
    public static ProfileSupport support;
}
