/*
 * A settings activity that hosts preference screens under a toolbar. onCreate sets up the toolbar
 * and applies default values from two preference XML files, and it adds DefaultLauncherFragment
 * only on a fresh start. Nested preference screens open through onPreferenceStartFragment, which
 * swaps the fragment in the shared container and pushes the change onto the back stack. onPause
 * calls ConfigHelper.save each time the activity leaves the foreground.
 */
package codes.mana.celeste.preference;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import codes.mana.celeste.ConfigHelper;
import codes.mana.celeste.DefaultLauncherFragment;
import codes.mana.celeste.NavigationClickListener;
import codes.mana.celeste.R;

public class Sheena extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        // Instantiate the new Fragment
        final Bundle args = pref.getExtras();
        // The fragment class is named by pref.getFragment() and is built through the fragment
        // manager's factory, which resolves the name with the activity's class loader.
        final Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(
                getClassLoader(),
                pref.getFragment());
        fragment.setArguments(args);
        // The target link lets the new fragment refer back to the screen that opened it.
        fragment.setTargetFragment(caller, 0);
        // Replace the existing Fragment with the new Fragment and put it on the back stack
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.preferences_fragment_container, fragment);
        // With the back stack entry, pressing back returns to the calling screen. Returning true
        // tells the preference library the navigation was handled.
        transaction.addToBackStack(null);
        transaction.commit();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sheena);
        Toolbar toolbar = findViewById(R.id.toolbar);
        getDelegate().setSupportActionBar(toolbar);

        toolbar.setTitle("Setting");
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_navigate_before, null));
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));

        // With readAgain false, defaults are written once and never overwrite values the user has
        // already set.
        PreferenceManager.setDefaultValues(this, R.xml.preferences_main, false);
        PreferenceManager.setDefaultValues(this, R.xml.preferences_advanced, false);

        // On recreation the fragment manager restores the previous fragment, so adding one here
        // would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.preferences_fragment_container, new DefaultLauncherFragment());
            transaction.commit();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on every pause keeps settings persisted even if the process is killed in the
        // background.
        ConfigHelper.save();
    }
}
