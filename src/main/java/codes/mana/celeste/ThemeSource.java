package codes.mana.celeste;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.os.UserHandle;
import android.os.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The static instance holds the active source; subclasses decide how profiles are listed and
 * whether one is quiet.
 */
public abstract class ThemeSource {
	public static ThemeSource instance;

	/**
	 * The base class never reports a profile as quiet.
	 */
	public boolean isProfileQuiet(AppInfo profile) {
		return false;
	}

	public interface ProfileListener {}

	// Query the user profiles. Only the current profile is returned when work
	// profiles are restricted or an active admin is a profile owner.
	public abstract List<AppInfo> queryProfiles();

	public static class DefaultThemeSource extends ThemeSource {
		// User manager service
		public final UserManager userManager;

		// A broadcast receiver to get notified when the profiles change
		public ProfileChangeReceiver changeReceiver;

		public DefaultThemeSource() {
			userManager = (UserManager) Andromeda.instance.getSystemService(Context.USER_SERVICE);
		}

		/**
		 * @return the current profile alone when profiles are restricted, otherwise all
		 * profiles of the current user.
		 */
		@Override public List<AppInfo> queryProfiles() {
			// The device policy query runs only when this restriction is unset and the dummy
			// profile's serial number is nonzero.
			boolean clampedProfile = userManager.hasUserRestriction("WORK_PROFILE_RESTRICTION");
			if (!clampedProfile && AppInfo.defaultProfile.serial != 0L) {
				// Only check the device policy when not restricted already
				try {
					// Any failure querying device policy is ignored and leaves the result
					// unclamped.
					DevicePolicyManager devicePolicyManager =
							(DevicePolicyManager) Andromeda.instance.getSystemService(Context.DEVICE_POLICY_SERVICE);

					List<ComponentName> admins = devicePolicyManager.getActiveAdmins();
					// getActiveAdmins returns null rather than an empty list when no admin is
					// active.
					if (admins != null) {
						// Restrict when any active admin is a profile owner.
						for (ComponentName admin: admins) {
							if (devicePolicyManager.isProfileOwnerApp(admin.getPackageName())) {
								clampedProfile = true;
								break;
							}
						}
					}
				} catch (Exception ignored) {}
			}

			List<AppInfo> profiles;

			// A clamped result always holds exactly one element, the dummy profile.
			if (clampedProfile) {
				// No access to profiles available to this user, return just the dummy profile.
				profiles = new ArrayList<>(1);
				profiles.add(AppInfo.defaultProfile);
			} else {
				// Otherwise list all profiles of the current user.

				final List<UserHandle> profileHandles = userManager.getUserProfiles();
				final int count = profileHandles.size();
				// count only presizes the list.
				profiles = new ArrayList<>(count);

				// Convert all the profile handles into AppInfo elements
				for (UserHandle ph : profileHandles) {
					profiles.add(AppInfo.fromUserHandle(ph));
				}
			}

			return profiles;
		}

		// BroadcastReceiver that forwards managed profile changes to the listener
		public static class ProfileChangeReceiver extends BroadcastReceiver {
			public final ProfileListener listener;

			public ProfileChangeReceiver(ProfileListener listener) {
				this.listener = listener;
			}

			@Override
			public void onReceive(Context context, Intent intent) {
				// Any exception, including a listener that is not a ProfileTracker, is logged and
				// swallowed inside the receiver.
				try {
					final String action = intent.getAction();
					final Parcelable p = intent.getParcelableExtra(Intent.EXTRA_USER);
					AppInfo appInfo = p == null ? null : AppInfo.fromUserHandle((UserHandle) p);

					// Broadcasts without an action or a user extra are ignored.
					if (appInfo == null || action == null) {
						return; // do nothing
					}

					// Added, available, unavailable and unlocked all reload the profile; only
					// removal clears it.
					if (action.equals(Intent.ACTION_MANAGED_PROFILE_ADDED)) {
						((ProfileTracker) listener).reloadProfile(appInfo);
					} else if (action.equals(Intent.ACTION_MANAGED_PROFILE_REMOVED)) {
						ProfileTracker tracker = (ProfileTracker) listener;
						// Removal updates the tracker while holding its monitor.
						synchronized (tracker) {
							tracker.updateProfile(appInfo, null);
						}
					}

					else if (action.equals(Intent.ACTION_MANAGED_PROFILE_AVAILABLE)) {
						((ProfileTracker) listener).reloadProfile(appInfo);
					} else if (action.equals(Intent.ACTION_MANAGED_PROFILE_UNAVAILABLE)) {
						((ProfileTracker) listener).reloadProfile(appInfo);
					} else if (action.equals(Intent.ACTION_MANAGED_PROFILE_UNLOCKED)) {
						((ProfileTracker) listener).reloadProfile(appInfo);
					}
				} catch (Exception ex) {
					Logger.logError(ex);
				}
			}
		}
	}

	public static class DarkThemeSource extends DefaultThemeSource {
		@Override public boolean isProfileQuiet(AppInfo profile) {
			return userManager.isQuietModeEnabled(profile.user);
		}
	}
}
