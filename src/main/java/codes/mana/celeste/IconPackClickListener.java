package codes.mana.celeste;

import android.content.DialogInterface;

import java.util.List;
import java.util.Map;

/**
 * Stores the icon pack picked in the dialog and reloads the icons with it.
 * Index 0 is "System's default", stored as an empty package name.
 */
public class IconPackClickListener implements DialogInterface.OnClickListener {

    public final List<String> items;
    public final Map<String, String> appNames;
    public final String selectedPackage;

    public IconPackClickListener(String[] options, List<String> items, Map<String, String> appNames, String selectedPackage) {
        this.items = items;
        this.appNames = appNames;
        this.selectedPackage = selectedPackage;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Empty stands for the system's own icons, and is also kept when no label matches.
        String packageName = "";
        if (which > 0) {
            // The options hold labels; find the package that carries the picked one.
            for (Map.Entry<String, String> entry : appNames.entrySet()) {
                // Matching goes by label. If two packs share a label, whichever the map yields
                // first wins.
                if (entry.getValue().equals(items.get(which))) {
                    packageName = entry.getKey();
                    break;
                }
            }
        }
        // Picking the current pack again writes nothing and reloads nothing.
        if (!packageName.equals(selectedPackage)) {
            Prefs prefs = Prefs.instance;
            // apply updates the in-memory value at once and writes to disk later, so the refresh
            // below already reads the new pack.
            prefs.sharedPreferences.edit().putString(prefs.getKey(R.string.p_key_icon_pack_package_name), packageName).apply();
            // The new configuration carries the pack; the icon loader sees it change and reloads.
            ConfigHelper.refresh();
        }
        dialog.dismiss();
    }
}
