package codes.mana.celeste;

/**
 * One row of the {@code shortcut} table: what is kept of a {@link LauncherItem} across restarts.
 * The primary key is (Serial, ComponentName).
 */
public class LauncherItemRecord {
    public int Version;
    public long Serial;
    /**
     * Together with Serial this forms the key, so one app in two profiles makes two rows.
     */
    public android.content.ComponentName ComponentName;
    public String Label;
    public long Type;
    public long FirstInstallTime;
    public long LastUpdateTime;
    public long VersionCode;
    public String VersionName;
    public String UsageFrequency;
    public long Flags;
}
