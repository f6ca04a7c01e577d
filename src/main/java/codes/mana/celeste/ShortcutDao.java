package codes.mana.celeste;

import java.util.List;

/**
 * Access to the {@code shortcut} table. Room refuses these calls on the main thread.
 */
public interface ShortcutDao {
    /**
     * Reads every stored record at once; start-up merges them by identity.
     */
    List<LauncherItemRecord> getAll();

    /**
     * Inserts the records, replacing those with the same serial and component.
     */
    void insertAll(List<LauncherItemRecord> records);
}
