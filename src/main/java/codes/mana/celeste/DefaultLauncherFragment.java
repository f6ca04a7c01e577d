/*
 * Settings screen that inflates the main preference XML into a named shared-preferences file. On
 * every resume it asks the package manager which activity answers the home intent, and enables one
 * preference only while this package is not that activity.
 */
package codes.mana.celeste;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import androidx.preference.Preference;

public class DefaultLauncherFragment extends BaseSettingsFragment {

	@Override
	public void onResume() {
		super.onResume();

		// Runs on each resume, so the state reflects a default-home change made in system settings
		// while this screen was in the background; nothing happens if the XML lacks the key.
		Preference preference = this.findPreference(this.getString(R.string.b4861178a549481298e4));
		if (preference != null) {
			Context ctx = this.getContext();

			boolean isDefault;

			try {
				final Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
				// When several home apps exist and none is the default, the resolved activity
				// belongs to the system chooser rather than this package, so the check below is
				// false.
				final ResolveInfo result = ctx.getPackageManager().resolveActivity(intent, 0);
				final ActivityInfo info = result.activityInfo;

				isDefault = info != null && info.packageName.equals("codes.mana.celeste");

			} catch (final Exception exception) {

				// Any failure, including a null resolve result, counts as not default, which
				// leaves the preference clickable.
				Logger.log(exception);
				isDefault = false;
			}

			if (isDefault) {
				// setShouldDisableView(true) greys the row out as well as blocking clicks; the
				// else branch reverses both and clears the summary.
				preference.setEnabled(false);
				preference.setShouldDisableView(true);
				preference.setSummary("Already set as default");
			} else {
				preference.setEnabled(true);
				preference.setShouldDisableView(false);
				preference.setSummary("");
			}

		}
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState,
	               String rootKey) {
		// Must run before setPreferencesFromResource so the inflated preferences read and write
		// this file instead of the default one.
		this.getPreferenceManager().setSharedPreferencesName("codes.celeste.launcher.sheena");
		this.setPreferencesFromResource(R.xml.preferences_main, rootKey);
	}

}
