package codes.mana.celeste;

import android.os.UserManager;

/**
 * How user profiles are resolved.
 */
public abstract class ProfileSupport {
    /**
     * Through the platform's user manager.
     */
    public static final class Platform extends ProfileSupport {
        /**
         * Final, so the manager given at construction serves every look-up.
         */
        public final UserManager userManager;

        public Platform(UserManager userManager) {
            this.userManager = userManager;
        }
    }
}
