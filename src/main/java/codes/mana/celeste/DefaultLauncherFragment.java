package codes.mana.celeste;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import androidx.preference.Preference;

public class DefaultLauncherFragment extends BaseSettingsFragment {

	@Override
	public void c0() {
		super.c0();

		Preference preference = this.a(this.B(R.string.b4861178a549481298e4));
		if (preference != null) {
			Context ctx = this.n();

			boolean isDefault;

			try {
				final Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
				// resolveActivity can return null; the NullPointerException that would follow is
				// caught below and treated as "not default".
				final ResolveInfo result = ctx.getPackageManager().resolveActivity(intent, 0);
				final ActivityInfo info = result.activityInfo;

				// The package name is compared directly against this app's package.
				isDefault = info != null && info.packageName.equals("codes.mana.celeste");

			} catch (final Exception exception) {

				Logger.log(exception);
				isDefault = false;
			}

			if (isDefault) {
				// Each field is only written and notified when it actually changes, which avoids
				// redundant preference refreshes.
				if (preference.c_7) {
					preference.c_7 = false;
					preference.o(preference.J());
					preference.n();
				}
				if (!preference.o) {
					preference.o = true;
					preference.n();
				}
				preference.H("Already set as default");
			} else {
				if (!preference.c_7) {
					preference.c_7 = true;
					preference.o(preference.J());
					preference.n();
				}
				if (preference.o) {
					preference.o = false;
					preference.n();
				}
				preference.H("");
			}

		}
	}

	@Override
	public void y0(Bundle savedInstanceState,
	               String rootKey) {
		this.preferenceConfig.targetPackage = "codes.celeste.launcher.sheena";
		this.preferenceConfig.preferenceName = null;
		this.B0(R.xml.preferences_main, rootKey);
	}

}
