package codes.mana.celeste;

import android.annotation.TargetApi;
import android.content.pm.LauncherActivityInfo;
import android.os.Build;

/**
 * Launcher apps access from Android 12 on: the label is the activity's own, as the older
 * versions give it, without the platform's later trimming of characters it cannot draw.
 */
@TargetApi(Build.VERSION_CODES.S)
public class NewestLauncherApi extends NewerLauncherApi {
    @Override
    public CharSequence getLabel(LauncherActivityInfo info) {
        // The label is loaded through the package manager on every call; nothing is cached here.
        return info.getActivityInfo().loadLabel(Andromeda.instance.getPackageManager());
    }
}
