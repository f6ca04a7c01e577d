/*
 * Activity that inflates a summary layout, then gets the launcher items from the registered
 * LauncherApi and sorts them by LauncherItem.byIdentity.
 */
package codes.mana.celeste;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

/**
 * Placeholder home activity, enabled briefly to bring up the default launcher chooser.
 */
public class Dummy extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dummy);
        TextView summary = findViewById(R.id.dummy_summary);
        List<LauncherItem> all = Registry.launcherApi.getItems();
        // The sort works in place on the list that getItems returns.
        Collections.sort(all, LauncherItem.byIdentity);
        for (LauncherItem item : all) {
        }
    }

}
