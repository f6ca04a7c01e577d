/*
 * Drives the Sheena settings activity through a Robolectric ActivityController and checks
 * navigation, toolbar titles, the default-home entry, restart, the icon-pack dialog, theme choice,
 * the live preview, the colour slider, hidden entries and recreation. The helpers open the
 * activity, fetch the fragment in the preferences container, look preferences up by string
 * resource, tap the entry for a screen and press back, and each one idles through Fixtures so
 * posted work finishes before any assertion. State lives in shared objects such as Prefs.instance,
 * ConfigHelper and Andromeda.instance, so close resets the fixtures after every test. Tests that
 * install apps do it before open and call Fixtures.restart first.
 */
package codes.mana.celeste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.UserHandle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SeekBarPreference;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

import codes.mana.celeste.preference.Sheena;
import codes.mana.celeste.view.ColorSliderPreference;

/**
 * The settings screens through Sheena, started from the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Set by open; every helper below reads it, so open must run first in each test.
     */
    ActivityController<Sheena> controller;

    static void idle() {
        Fixtures.idle();
    }

    @After
    public void close() {
        Fixtures.reset();
    }

    Sheena open() {
        controller = Fixtures.open(Sheena.class);
        idle();
        return controller.get();
    }

    PreferenceFragmentCompat screen() {
        // Returns whatever fragment the container holds now, so after openScreen or back it yields
        // the new screen.
        return (PreferenceFragmentCompat) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.preferences_fragment_container);
    }

    <P extends Preference> P pref(int key) {
        // findPreference needs the key string, so the resource id is resolved through the
        // activity.
        return screen().findPreference(controller.get().getString(key));
    }

    /** Taps the entry of the current screen that opens the given screen. */
    void openScreen(Class<?> fragment) {
        PreferenceScreen entries = screen().getPreferenceScreen();
        // Scans only the top-level entries of the current screen and matches them by fragment
        // class name. It then asserts that the screen really changed, and fails the test when no
        // entry matches.
        for (int i = 0; i < entries.getPreferenceCount(); i++) {
            if (fragment.getName().equals(entries.getPreference(i).getFragment())) {
                entries.getPreference(i).performClick();
                idle();
                assertEquals(fragment, screen().getClass());
                return;
            }
        }
        fail("no entry for " + fragment);
    }

    void back() {
        // Goes through the dispatcher so the fragment back stack pops the way a user's back press
        // would.
        controller.get().getOnBackPressedDispatcher().onBackPressed();
        idle();
    }

    String title() {
        // String.valueOf turns a null title into "null" instead of throwing.
        return String.valueOf(((Toolbar) controller.get().findViewById(R.id.toolbar)).getTitle());
    }

    SharedPreferences prefs() {
        // The same SharedPreferences the app reads, so edits here are what the app sees.
        return Prefs.instance.sharedPreferences;
    }

    PackageManager pm() {
        return Andromeda.instance.getPackageManager();
    }

    @Test
    public void eachEntryOpensItsScreenOnTheBackStackAndTheToolbarFollows() {
        Sheena sheena = open();
        assertTrue(screen() instanceof DefaultLauncherFragment);
        String main = title();
        assertEquals(String.valueOf(screen().getPreferenceScreen().getTitle()), main);
        // After each entry is opened, back returns to DefaultLauncherFragment with the main title,
        // which shows each screen sits on the back stack.
        for (Class<?> entry : new Class<?>[] {PreviewFragment.class, T.class, SH.class, AdvancedSettingsFragment.class, W.class}) {
            openScreen(entry);
            assertEquals(String.valueOf(screen().getPreferenceScreen().getTitle()), title());
            assertNotEquals(main, title());
            back();
            assertTrue(screen() instanceof DefaultLauncherFragment);
            assertEquals(main, title());
        }
        openScreen(W.class);
        // Opens two screens deep; back from the licences should return only one step, to the
        // screen that opened it.
        openScreen(LicencesFragment.class);
        assertEquals("Open source licences", title());
        back();
        assertEquals("About", title());

        // Settings are saved on pause: the grid metrics follow the edited value
        prefs().edit().putInt(sheena.getString(R.string.p_key_n_shortcuts_per_row), 5).commit();
        // Before the pause the grid still uses 3; the pause applies the edited value of 5.
        assertEquals(3, ConfigHelper.getInstance().shortcutsPerRow);
        controller.pause();
        assertEquals(5, ConfigHelper.getInstance().shortcutsPerRow);
        controller.resume();

        // The back arrow closes the settings
        Toolbar toolbar = sheena.findViewById(R.id.toolbar);
        // Clicks every ImageButton child of the toolbar, which includes the navigation arrow.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(sheena.isFinishing());
    }

    @Test
    public void defaultHomeEntryShowsTheStateAndFiresTheChooserWithDummy() {
        open();
        Preference home = pref(R.string.b4861178a549481298e4);
        // In a fresh test app, this app is already the default home, so the entry is disabled.
        assertEquals("Already set as default", String.valueOf(home.getSummary()));
        assertFalse(home.isEnabled());

        // Another home app becomes the default
        ComponentName other = new ComponentName("org.example.home", "org.example.home.Home");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm()).addActivityIfNotPresent(other);
        shadowOf(pm()).addIntentFilterForActivity(other, filter);
        // Registers another home activity and makes it the preferred handler for the home filter.
        pm().addPreferredActivity(filter, IntentFilter.MATCH_CATEGORY_EMPTY, null, other);
        // Pausing and resuming makes the entry read the default home again.
        controller.pause().resume();
        idle();
        home = pref(R.string.b4861178a549481298e4);
        assertEquals("", String.valueOf(home.getSummary()));
        assertTrue(home.isEnabled());

        ComponentName dummy = new ComponentName(Andromeda.instance, Dummy.class);
        // An array so the anonymous monitor can write to it; -1 means the home intent never
        // started.
        int[] dummyWhenFired = {-1};
        InstrumentationRegistry.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                // Records Dummy's enabled state at the moment the home intent starts; returning
                // null lets the start go ahead.
                if (intent.hasCategory(Intent.CATEGORY_HOME)) dummyWhenFired[0] = pm().getComponentEnabledSetting(dummy);
                return null;
            }
        });
        home.performClick();
        Intent fired = shadowOf(Andromeda.instance).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, fired.getAction());
        assertTrue(fired.hasCategory(Intent.CATEGORY_HOME));
        // Dummy is enabled while the chooser fires and is back at its default state afterwards.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, dummyWhenFired[0]);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm().getComponentEnabledSetting(dummy));
    }

    @Test
    public void restartRelaunchesTheAppInANewTask() {
        open();
        openScreen(AdvancedSettingsFragment.class);
        SecurityManager old = System.getSecurityManager();
        // checkPermission allows everything so the test can go on running, while checkExit throws,
        // turning System.exit into an exception the test catches instead of ending the test
        // process.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            pref(R.string.a5486867705b420699a8).performClick();
            fail("the process must end");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restored in finally so later tests run under the previous manager.
            System.setSecurityManager(old);
        }
        // The relaunch intent was queued before the exit was attempted.
        Intent relaunch = shadowOf(Andromeda.instance).getNextStartedActivity();
        assertEquals(Rose.class.getName(), relaunch.getComponent().getClassName());
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking checks that both flags are set, while ignoring any other flags.
        assertEquals(newTask, relaunch.getFlags() & newTask);
    }

    /** Installs an icon pack answering the first icon-pack action. */
    void installIconPack(String pkg, String label) {
        ComponentName pack = new ComponentName(pkg, pkg + ".Theme");
        // nonLocalizedLabel is the text the dialog shows for the pack.
        shadowOf(pm()).addActivityIfNotPresent(pack).nonLocalizedLabel = label;
        shadowOf(pm()).addIntentFilterForActivity(pack, new IntentFilter(IconIntents.ACTIONS[0]));
    }

    AlertDialog iconPackDialog() {
        pref(R.string.c101122671874143a1a6).performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void iconPackDialogListsThePacksAndStoresThePick() {
        installIconPack("org.example.icons", "Example Icons");
        open();
        ListView list = iconPackDialog().getListView();
        // Position 0 is "System's default", followed by one row per installed pack.
        assertEquals(2, list.getCount());
        assertEquals("System's default", list.getItemAtPosition(0));
        assertEquals("Example Icons", list.getItemAtPosition(1));
        // With no stored pack, the system default is the checked row.
        assertEquals(0, list.getCheckedItemPosition());
        shadowOf(list).performItemClick(1);
        idle();
        String key = Andromeda.instance.getString(R.string.p_key_icon_pack_package_name);
        assertEquals("org.example.icons", prefs().getString(key, null));
        // the icons reload with the new pack
        assertEquals("org.example.icons", Registry.iconLoader.config.iconPackPackageName);
    }

    @Test
    public void choosingAThemeTypeAppliesIt() {
        open();
        openScreen(T.class);
        ListPreference type = pref(R.string.p_key_theme_type);
        type.performClick();
        idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The index is looked up from "Dark" so the test does not rely on the order of the
        // entries.
        shadowOf(list).performItemClick(type.findIndexOfValue("Dark"));
        idle();
        assertEquals("Dark", type.getValue());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void previewShowsUpTo14AppsAndFollowsTheGridSettings() {
        // Installs 16 apps under user 0; the preview stops at 14 of them.
        for (int i = 0; i < 16; i++) Fixtures.install(UserHandle.of(0), "org.example.app" + i, "App " + i);
        Fixtures.restart();
        Sheena sheena = open();
        openScreen(PreviewFragment.class);
        View area = sheena.findViewById(R.id.preview_area);
        ShortcutRecyclerView preview = sheena.findViewById(R.id.preview_recycler_view);
        assertEquals(View.VISIBLE, area.getVisibility());
        assertEquals(14, preview.getAdapter().getItemCount());
        SeekBarPreference perRow = pref(R.string.p_key_n_shortcuts_per_row);
        // The fourth child's left edge should move once the row width changes from 3 to 5.
        int before = preview.getChildAt(3).getLeft();
        perRow.setValue(5);
        idle();
        assertEquals(5, Prefs.instance.getInt(R.string.p_key_n_shortcuts_per_row, 0));
        assertEquals(5, ConfigHelper.getInstance().shortcutsPerRow);
        assertNotEquals(before, preview.getChildAt(3).getLeft());
        // A label size of 0 hides the labels, 10 brings them back
        SeekBarPreference labels = pref(R.string.ff711583581046f09370);
        labels.setValue(0);
        idle();
        assertFalse(Prefs.instance.showLabels());
        assertNull(((ShortcutIconView) preview.getChildAt(0)).labelLayout);
        labels.setValue(10);
        idle();
        assertNotNull(((ShortcutIconView) preview.getChildAt(0)).labelLayout);
        back();
        // Leaving the preview screen hides the preview area again.
        assertEquals(View.GONE, area.getVisibility());
    }

    @Test
    public void colourSliderStoresOneOfItsColoursAndThePreviewUsesIt() {
        Fixtures.install(UserHandle.of(0), "org.example.mail", "Mail");
        Fixtures.restart();
        Sheena sheena = open();
        openScreen(PreviewFragment.class);
        ColorSliderPreference label = pref(R.string.f881e3a1635340049093);
        // Scrolling binds the preference's view, which gives it the colorSlider checked below.
        screen().scrollToPreference(label);
        idle();
        ColorSeekBar slider = label.colorSlider;
        // With nothing stored, the slider starts at 0xFFFFFFFF.
        assertEquals(0xFFFFFFFF, slider.getSelectedColor());
        // A right key press moves the slider on to another entry of slider.colors.
        slider.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        idle();
        int picked = slider.getSelectedColor();
        assertTrue(slider.colors.contains(picked));
        assertNotEquals(0xFFFFFFFF, picked);
        assertEquals(picked, Prefs.instance.getInt(R.string.f881e3a1635340049093, 0));
        // A listener that refuses the next colour keeps the stored one
        label.setOnPreferenceChangeListener((preference, value) -> false);
        slider.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        idle();
        // The slider still moves on, but the stored value keeps the earlier pick.
        assertNotEquals(picked, slider.getSelectedColor());
        assertEquals(picked, Prefs.instance.getInt(R.string.f881e3a1635340049093, 0));
        ShortcutRecyclerView preview = sheena.findViewById(R.id.preview_recycler_view);
        // The preview paints labels in the stored colour, not the slider's current one.
        assertEquals(picked, ((ShortcutIconView) preview.getChildAt(0)).labelPaint.getColor());
    }

    @Test
    public void hiddenAdvancedEntriesShowOnlyWithTheirFlag() {
        open();
        openScreen(AdvancedSettingsFragment.class);
        // Both entries stay hidden while the experimental and featureUnlocked flags are off.
        assertFalse(pref(R.string.a48695620d304465a206).isVisible());
        assertFalse(pref(R.string.fa9134e7572543369175).isVisible());
        back();
        Prefs.instance.experimental = true;
        Prefs.instance.featureUnlocked = true;
        // The screen is opened afresh after the flags are set, and then both entries show.
        openScreen(AdvancedSettingsFragment.class);
        assertTrue(pref(R.string.a48695620d304465a206).isVisible());
        assertTrue(pref(R.string.fa9134e7572543369175).isVisible());
    }

    @Test
    public void iconPackDialogMarksTheStoredPackAndSystemDefaultClearsIt() {
        installIconPack("org.example.icons", "Example Icons");
        installIconPack("org.example.more", "More Icons");
        String key = Andromeda.instance.getString(R.string.p_key_icon_pack_package_name);
        prefs().edit().putString(key, "org.example.more").commit();
        open();
        AlertDialog dialog = iconPackDialog();
        // Row 2 holds the stored pack "org.example.more" and is the checked row.
        assertEquals(2, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog.getListView()).performItemClick(0);
        idle();
        // Picking the system default stores an empty string rather than removing the key, and it
        // closes the dialog.
        assertEquals("", prefs().getString(key, null));
        assertFalse(dialog.isShowing());

        // A stored pack that is no longer installed leaves nothing checked
        prefs().edit().putString(key, "org.example.gone").commit();
        // The dialog is opened again while the activity is still up, and a stored package with no
        // matching row leaves INVALID_POSITION.
        assertEquals(ListView.INVALID_POSITION, iconPackDialog().getListView().getCheckedItemPosition());
    }

    @Test
    public void recreatedSettingsKeepOneMainScreenAndUnknownColoursShowWhite() {
        // Stores a colour that is not one of the slider's colours.
        prefs().edit().putInt(Andromeda.instance.getString(R.string.f881e3a1635340049093), 0xFF123456).commit();
        open();
        controller.recreate();
        idle();
        // After recreation there is one fragment and an empty back stack, so the main screen is
        // not added a second time.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
        assertEquals(0, controller.get().getSupportFragmentManager().getBackStackEntryCount());
        openScreen(PreviewFragment.class);
        ColorSliderPreference label = pref(R.string.f881e3a1635340049093);
        screen().scrollToPreference(label);
        idle();
        // The slider shows 0xFFFFFFFF for the unknown colour, while the stored value stays as
        // written.
        assertEquals(0xFFFFFFFF, label.colorSlider.getSelectedColor());
        assertEquals(0xFF123456, Prefs.instance.getInt(R.string.f881e3a1635340049093, 0));
    }
}
