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
    public static final Map<Long, AppInfo> bySerial = Collections.synchronizedMap(new HashMap<>());
    /**
     * The current user's own profile.
     */
    public static final AppInfo defaultProfile = fromUserHandle(Process.myUserHandle());
    /**
     * The profile listed alone when profiles are restricted: the current one.
     */
    public static final AppInfo dummyProfileHandle = defaultProfile;

    public final long serial;
    public final long serialNumber;
    public final UserHandle user;
    public final UserHandle userHandle;
    /**
     * Icons of other profiles than the current one get the profile badge.
     */
    public final boolean badged;

    public AppInfo(UserHandle user, long serial) {
        this.serial = serial;
        this.serialNumber = serial;
        this.user = user;
        this.userHandle = user;
        this.badged = !user.equals(Process.myUserHandle());
    }

    /**
     * @return the profile with this serial number, created on first use.
     */
    public static AppInfo forUser(UserHandle user, long serial) {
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
