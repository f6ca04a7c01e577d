package codes.mana.celeste;

import android.annotation.TargetApi;
import android.content.pm.PackageInfo;

/**
 * Launcher apps access from Pie on, where version codes are long.
 */
@TargetApi(28)
public class NewerLauncherApi extends LollipopLauncherApi {
    @Override
    public long getVersionCode(PackageInfo packageInfo) {
        return packageInfo.getLongVersionCode();
    }
}
