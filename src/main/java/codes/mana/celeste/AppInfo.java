package codes.mana.celeste;

import android.content.Context;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A user profile whose apps are shown; there is one instance per profile serial number, so
 * profiles compare by identity.
 */
public final class AppInfo {
    /**
     * Keyed by serial number. forUser locks this map itself so that the lookup and the insert
     * happen as one step.
     */
    public static final Map<Long, AppInfo> bySerial = Collections.synchronizedMap(new HashMap<>());
    /**
     * The current user's own profile.
     */
    public static final AppInfo defaultProfile = fromUserHandle(Process.myUserHandle());

    public final long serial;
    public final UserHandle user;
    /**
     * Icons of other profiles than the current one get the profile badge.
     */
    public final boolean badged;

    public AppInfo(UserHandle user, long serial) {
        this.serial = serial;
        this.user = user;
        // Compared with the running process's user, so only the other profiles get badged.
        this.badged = !user.equals(Process.myUserHandle());
    }

    /**
     * @return the profile with this serial number, created on first use.
     */
    public static AppInfo forUser(UserHandle user, long serial) {
        // Get and put must share one lock. Otherwise two threads could each create a profile for
        // one serial, and identity comparison would fail.
        synchronized (bySerial) {
            AppInfo profile = bySerial.get(serial);
            if (profile == null) {
                profile = new AppInfo(user, serial);
                bySerial.put(serial, profile);
            }
            return profile;
        }
    }

    public static AppInfo fromUserHandle(UserHandle user) {
        UserManager userManager = (UserManager) Andromeda.instance.getSystemService(Context.USER_SERVICE);
        return forUser(user, userManager.getSerialNumberForUser(user));
    }
}
