package codes.mana.celeste;

import android.os.Bundle;

public class LicencesFragment extends BaseSettingsFragment {

	@Override
	public void y0(Bundle savedInstanceState,
	               String rootKey) {
		// Same target package and default preference name as the other settings fragments; only
		// the XML resource differs.
		this.preferenceConfig.targetPackage = "codes.celeste.launcher.sheena";
		this.preferenceConfig.preferenceName = null;
		this.B0(R.xml.preferences_open_source_licences, rootKey);
	}

}
