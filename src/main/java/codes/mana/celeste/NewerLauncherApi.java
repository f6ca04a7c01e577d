package codes.mana.celeste;

import android.annotation.TargetApi;
import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * Launcher apps access from Pie on, where version codes are long.
 */
@TargetApi(Build.VERSION_CODES.P)
public class NewerLauncherApi extends LollipopLauncherApi {
    @Override
    public long getVersionCode(PackageInfo packageInfo) {
        // The long code puts versionCodeMajor in the high 32 bits above versionCode.
        return packageInfo.getLongVersionCode();
    }
}
