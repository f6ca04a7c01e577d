package codes.mana.celeste.preference;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import codes.mana.celeste.AppCompatActivity;
import codes.mana.celeste.BackStackRecord;
import codes.mana.celeste.ConfigHelper;
import codes.mana.celeste.DefaultLauncherFragment;
import codes.mana.celeste.FragmentTransaction;
import codes.mana.celeste.Logger;
import codes.mana.celeste.NavigationClickListener;
import codes.mana.celeste.PreferenceConfig;
import codes.mana.celeste.PreferenceFragment;
import codes.mana.celeste.R;

public class Sheena extends AppCompatActivity implements PreferenceFragment.OnPreferenceStartFragmentCallback {

    /**
     * Opens the fragment named by the preference and pushes it onto the back stack so Back returns
     * to the caller.
     */
    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        // Instantiate the new Fragment
        final Bundle args = pref.getExtras();
        final Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(
                ClassLoader.getSystemClassLoader(),
                pref.fragment);
        fragment.setArguments(args);
        // Request code 0; the caller is kept as target so the child can reach it.
        fragment.setTargetFragment(caller, 0);
        // Replace the existing Fragment with the new Fragment and put it on the back stack
        final BackStackRecord transaction = new BackStackRecord(getSupportFragmentManager());
        transaction.replace(R.id.preferences_fragment_container, fragment);
        // Mirrors the guard of addToBackStack, which is set directly on the record here.
        if (!transaction.allowAddToBackStack) {
            throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
        }
        transaction.addToBackStack = true;
        // Null name: the entry can only be popped by position, not by name.
        transaction.name = null;
        transaction.commit();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean debug = Logger.debug;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.sheena);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        getDelegate().setSupportActionBar(toolbar);

        toolbar.setTitle("Setting");
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_navigate_before, null));
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));

        // Both preference files are loaded with false, so existing stored values are left alone.
        PreferenceConfig.load(this, R.xml.preferences_main, false);
        PreferenceConfig.load(this, R.xml.preferences_advanced, false);

        // Only on first creation; after recreation the fragment manager restores the fragment
        // itself, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = new BackStackRecord(getSupportFragmentManager());
            transaction.replace(R.id.preferences_fragment_container, new DefaultLauncherFragment());
            transaction.commit();
        }

    }

    @Override
    public void onDestroy() {
        boolean debug = Logger.debug;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Settings are written out on every pause, so edits survive the activity being killed
        // afterwards.
        ConfigHelper.save();
    }
}
