/*
 * Models one launcher entry, an application, gizmo or widget, for one user profile, keyed by an
 * Identity string that alone drives equals and hashCode. Items come from persisted
 * LauncherItemRecord objects through fromRecord, or from launchable parameters, and go back
 * through toRecord; merge folds one item's label, flags, state and usage count into a matching
 * item. Two bit sets hold state: flags is persisted (bit 1 favorite, bit 2 named), while
 * stateFlags is transient and left out of records (bit 2 pinned, bit 4 hidden). Comparators order
 * items for display and by key.
 */
package codes.mana.celeste;

import android.content.ComponentName;
import android.os.UserHandle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

/**
 * A holder for application or gizmo data. Essential for display ordering and filtering.
 */
public final class LauncherItem {
    /**
     * Defines the basic display order of this class. Normal, non-reversed.
     */
    public static final Comparator<LauncherItem> displayOrder = (LauncherItem itemA, LauncherItem itemB) -> {
        int ranking;

        // Ascending order puts non-favorites first, then lower usage counts, then labels in
        // reverse alphabetical order because the label comparison swaps its operands; e.g. two
        // non-favorites with count 3 labelled "alpha" and "beta" give "beta".compareTo("alpha") >
        // 0, so alpha sorts after beta.
        if (itemA.isFavorite() == itemB.isFavorite()) {
            // Compares by frequency of use
            ranking = itemA.usageFrequency.count - itemB.usageFrequency.count;

            if (ranking == 0) {
                // Compares alphabetically
                ranking = itemB.label.toLowerCase().compareTo(itemA.label.toLowerCase());
            }
        }
        else {
            // A favorite always ranks above a non-favorite, whatever their usage counts.
            if (itemA.isFavorite())
                ranking = 1;
            else
                ranking = -1;
        }

        return ranking;
    };

    /**
     * Defines the basic reverse display order of this class. Reversed.
     */
    public static final Comparator<LauncherItem> reverseDisplayOrder = Collections.reverseOrder(displayOrder);

    /**
     * Defines the basic identity order of this class.
     */
    public static final Comparator<LauncherItem> byIdentity = (LauncherItem itemA, LauncherItem itemB) -> itemA.identity.key.compareTo(itemB.identity.key);

    public static final TypeToken<LauncherItem> typeToken = new TypeToken<LauncherItem>() {};

    public final AppInfo profile;
    public final ComponentName componentName;
    public final String packageName;
    public final String className;
    public final long type;
    public final Identity identity;
    public final UsageCount usageFrequency;
    /**
     * Copied by the clone constructor but not written by toRecord, so an item loaded through
     * fromRecord is visible again.
     */
    public boolean visible = true;
    public String label = "";
    public VersionInfo version;
    public long firstInstallTime;
    public long lastUpdateTime;
    /**
     * Also absent from records, so it is 0 after fromRecord.
     */
    public long rank;
    public long flags;
    /**
     * Bit 2 marks pinned and bit 4 hidden; set and cleared through setStateFlag.
     */
    public transient long stateFlags;

    public static LauncherItem fromRecord(LauncherItemRecord record) {
        long serial = record.Serial;
        // Requires Profiles.support to be a ProfileSupport.Platform, or the cast throws
        // ClassCastException.
        UserHandle user = ((ProfileSupport.Platform) Profiles.support).userManager.getUserForSerialNumber(serial);
        AppInfo appInfo;
        if (user == null) {
            // The profile no longer exists; drop it and fall back to the default one.
            AppInfo.bySerial.remove(serial);
            // The Identity key is then built from the default profile's serial instead of the
            // stored one.
            appInfo = AppInfo.defaultProfile;
        }
        else {
            appInfo = AppInfo.forUser(user, serial);
        }
        return new LauncherItem(
                appInfo,
                record.ComponentName,
                record.Label,
                record.Type,
                record.FirstInstallTime,
                record.LastUpdateTime,
                record.VersionCode,
                record.VersionName,
                record.UsageFrequency,
                record.Flags
        );
    }

    /**
     * Basic constructor.
     */
    public LauncherItem(@NonNull AppInfo appInfo, @NonNull ComponentName componentName, @Nullable String label, long type, long firstInstallTime, long lastUpdateTime, long versionCode, @NonNull String versionName, @NonNull String rawUsageFrequency, long flags) {
        // Checked before any field is set, so a null count fails at once rather than inside
        // UsageCount.
        Objects.requireNonNull(rawUsageFrequency);
        this.profile = appInfo;
        this.componentName = Objects.requireNonNull(componentName);

        this.label = label == null ? "" : label;
        this.type = type;
        this.firstInstallTime = firstInstallTime;
        this.lastUpdateTime = lastUpdateTime;
        this.version = new VersionInfo(versionCode, versionName);
        this.usageFrequency = new UsageCount(rawUsageFrequency);
        this.flags = flags;
        this.stateFlags = 0;  // Transient state flags are not serialized.
        this.packageName = componentName.getPackageName();
        this.className = componentName.getClassName();
        // Identity reads appInfo.serial, so a null appInfo throws here.
        this.identity = new Identity(appInfo, componentName, type);
    }

    /**
     * Basic constructor for the parameters of a launchable.
     */
    public LauncherItem(@NonNull AppInfo appInfo, @NonNull String packageName, @NonNull String className, @Nullable String label, long type, long firstInstallTime, long lastUpdateTime, long versionCode, @NonNull String versionName) {
        // Version names get colons turned into dots, e.g. "1:2" becomes "1.2"; type 2 (gizmo)
        // items start with a usage count of 1, all others with 0, and flags start cleared.
        this(appInfo, new ComponentName(packageName, className), label, type, firstInstallTime, lastUpdateTime, versionCode, versionName.replace(':', '.'), type == 2L ? "1" : "0", 0);
    }

    /**
     * Clone constructor. Copies the version and usage count, shares the rest.
     */
    public LauncherItem(@NonNull LauncherItem otherRecord) {
        this.profile = otherRecord.profile;
        this.componentName = otherRecord.componentName;
        this.label = otherRecord.label;
        this.type = otherRecord.type;
        this.firstInstallTime = otherRecord.firstInstallTime;
        this.lastUpdateTime = otherRecord.lastUpdateTime;
        // Version and usage count are fresh objects so that merge, which writes the copy's count,
        // leaves the source untouched.
        this.version = new VersionInfo(otherRecord.version.code, otherRecord.version.name);
        this.usageFrequency = new UsageCount(otherRecord.usageFrequency.toString());
        this.flags = otherRecord.flags;
        this.stateFlags = otherRecord.stateFlags;
        this.packageName = otherRecord.packageName;
        this.className = otherRecord.className;
        this.identity = otherRecord.identity;
        this.visible = otherRecord.visible;
        // Unlike the other constructors, visible and rank carry over.
        this.rank = otherRecord.rank;
    }

    /**
     * With null, returns a copy of this item; with an item of the same profile, component and
     * identity, copies this label and count into it and ORs both bit sets, e.g. flags 1 and 2 give
     * 3; any other item comes back unchanged.
     */
    public LauncherItem merge(@Nullable LauncherItem anotherRecord) {
        if (anotherRecord == null)
            anotherRecord = new LauncherItem(this);
        else if(this.profile.equals(anotherRecord.profile) && this.componentName.equals(anotherRecord.componentName) && this.identity.equals(anotherRecord.identity)) {
            anotherRecord.label = this.label;
            anotherRecord.flags |= this.flags;
            anotherRecord.stateFlags |= this.stateFlags;
            anotherRecord.usageFrequency.count = this.usageFrequency.count;
            // Visibility flows the other way: this item, not the returned one, becomes hidden if
            // either was hidden.
            this.visible &= anotherRecord.visible;
        }

        return anotherRecord;
    }

    public boolean isPinned() {
        return this.hasState(2);
    }

    public boolean isHidden() {
        return this.hasState(4);
    }

    /**
     * Gets whether this launchable has a label or is flagged as having one.
     */
    public boolean isNamed() {
        // Bit 2 of flags counts as named even with an empty label; setLabel clears it.
        return !this.label.isEmpty() || (this.flags & 2) != 0;
    }

    @Override
    public boolean equals(Object otherObject) {
        if (this == otherObject)
            return true;

        if (otherObject == null || !(otherObject instanceof LauncherItem))
            return false;

        LauncherItem anotherRecord = (LauncherItem) otherObject;
        // Only the identity key decides equality, so items with different labels or counts are
        // equal.
        return this.identity.equals(anotherRecord.identity);
    }

    public boolean isFavorite() {
        return (this.flags & 1) != 0;
    }

    public final boolean hasState(int state) {
        return (this.stateFlags & state) != 0;
    }

    public void setLabel(String label) {
        this.flags &= ~2;
        this.label = label != null ? label : "";
    }

    @Override
    public int hashCode() {
        return this.identity.hashCode();
    }

    public final void setStateFlag(int state, boolean value) {
        // -1 ^ state equals ~state; e.g. clearing 4 from stateFlags 6 leaves 2.
        this.stateFlags = value ? this.stateFlags | state : this.stateFlags & (-1 ^ state);
    }

    public LauncherItemRecord toRecord() {
        LauncherItemRecord record = new LauncherItemRecord();

        // stateFlags, visible and rank are not written, so they are lost on a save and load.
        record.Version = 1;
        record.Serial = this.profile.serial;
        record.ComponentName = this.componentName;
        record.Label = this.label;
        record.Type = this.type;
        record.FirstInstallTime = this.firstInstallTime;
        record.LastUpdateTime = this.lastUpdateTime;
        record.VersionCode = this.version.code;
        record.VersionName = this.version.name;
        record.UsageFrequency = this.usageFrequency.toString();
        record.Flags = this.flags;

        return record;
    }

    @Override
    public String toString() {
        return this.identity.key;
    }

    public static class Identity {
        public final String packageName;
        public final String key;
        // Shown in the debug rows of the shortcut menu
        public final String title;

        public Identity(@NonNull AppInfo profile, @NonNull ComponentName componentName, long type) {
            this.packageName = componentName.getPackageName();
            // Built as type word, profile serial and short component name, e.g. type 1, serial 0
            // and component org.sample/.Main give "application/0/org.sample/.Main"; types other
            // than 1, 2 and 4 become "unknown".
            this.key = ((type == 1L ? "application" : type == 2L ? "gizmo" : type == 4L ? "widget" : "unknown") + "/" + profile.serial + "/" + componentName.flattenToShortString());
            this.title = this.key;
        }

        @Override
        public boolean equals(Object otherObject) {
            if (this == otherObject)
                return true;

            // Compares only the key; packageName and title derive from the same inputs.
            if (otherObject instanceof Identity && this.key.equals(((Identity)otherObject).key))
                return true;

            return false;
        }

        @Override
        public int hashCode() {
            return this.key.hashCode();
        }

        @Override
        public String toString() {
            return this.key;
        }
    }

    public static class UsageCount {
        public int count;

        public UsageCount(@NonNull String rawUsageFrequency) {
            try {
                // Any text that is not a plain int, such as "abc" or an empty string, yields a
                // count of 0, and toString gives back a string this constructor parses to the same
                // count.
                this.count = Integer.parseInt(rawUsageFrequency);
            }
            catch (NumberFormatException e) {
                this.count = 0;
            }
        }

        @Override
        public boolean equals(@Nullable Object otherObject) {
            if (otherObject == null || this.getClass() != otherObject.getClass())
                return false;

            if (this == otherObject)
                return true;

            return this.count == ((UsageCount) otherObject).count;
        }

        @Override
        public int hashCode() {
            return this.count;
        }

        @NonNull
        @Override
        public String toString() {
            return String.valueOf(this.count);
        }
    }

    public static final class VersionInfo {
        public final long code;
        public final String name;

        public VersionInfo(long code, String name) {
            this.code = code;
            this.name = name;
        }

        @Override
        public boolean equals(Object otherObject) {
            if (this == otherObject)
                return true;

            if (otherObject instanceof VersionInfo && this.code == ((VersionInfo) otherObject).code && this.name.equals(((VersionInfo) otherObject).name))
                return true;

            return false;
        }

        @Override
        public int hashCode() {
            // Hashes the name only, which still agrees with equals because equal versions share a
            // name.
            return this.name.hashCode();
        }

        @NonNull
        @Override
        public String toString() {
            return this.name;
        }
    }
}
