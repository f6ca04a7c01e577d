/*
 * Drives the launcher home screen through its activities as the manifest starts them: the intro on
 * first launch, the app grid, taps, the long-press menu, search and the back key. Tests set prefs
 * and install apps before Fixtures.restart(), open Rose, then idle the loopers so posted work runs
 * before the assertions. StartingLauncherApps routes LauncherApps starts through the package
 * manager, so a removed app fails as it would on a device. The helpers shown() and cell() read the
 * grid two ways: every item in the adapter, or only the cells laid out. close() resets Fixtures
 * after each test.
 */
package codes.mana.celeste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.UserHandle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The home screen through the app started from its manifest: first launch, home screen, launch,
 * shortcut menu and search; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeTest.StartingLauncherApps.class)
public class HomeTest {
    /**
     * Runs after every test so the next one starts from Fixtures' reset state.
     */
    @After
    public void close() {
        Fixtures.reset();
    }


    /** LauncherApps as the system runs it: starts an installed activity, fails for any other. */
    @Implements(LauncherApps.class)
    public static class StartingLauncherApps extends ShadowLauncherApps {
        @Implementation
        protected void startMainActivity(ComponentName cn, UserHandle user, Rect r, Bundle b) {
            start(cn, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(cn));
        }

        @Override
        @Implementation
        protected void startAppDetailsActivity(ComponentName cn, UserHandle user, Rect r, Bundle b) {
            start(cn, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", cn.getPackageName(), null)));
        }

        /**
         * Looks up the activity first: a component the package manager no longer knows raises
         * ActivityNotFoundException named by its short form, which the app must handle.
         */
        static void start(ComponentName cn, Intent intent) {
            try {
                Fixtures.app().getPackageManager().getActivityInfo(cn, 0);
            } catch (PackageManager.NameNotFoundException e) {
                throw new ActivityNotFoundException(cn.flattenToShortString());
            }
            // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK.
            Fixtures.app().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * The app's shared preferences file, written directly to set up each case and read back to
     * check what the app stored.
     */
    static SharedPreferences prefs() {
        return Fixtures.app().getSharedPreferences("codes.celeste.launcher.sheena", 0);
    }

    /**
     * Pref keys are string resources, so they are read from the app rather than spelled out.
     */
    static String key(int res) {
        return Fixtures.app().getString(res);
    }

    /** The home screen, past the first launch, showing the apps installed with these labels. */
    static ActivityController<Rose> home(String... labels) {
        for (String label : labels) {
            // Package names come from the label's hash in hex: "A".hashCode() is 65, so "A"
            // installs as com.example.a41. Equal labels map to one package.
            Fixtures.install(UserHandle.of(0), "com.example.a" + Integer.toHexString(label.hashCode()), label);
        }
        // Marking the first launch as done makes Rose stay on the home screen instead of starting
        // the intro.
        prefs().edit().putBoolean(key(R.string.p_key_very_first_launch), false).commit();
        // The restart comes after the installs and the pref.
        Fixtures.restart();
        ActivityController<Rose> home = Fixtures.open(Rose.class);
        idle();
        return home;
    }

    static void idle() {
        Fixtures.idle();
        // After Fixtures' own idling, one simulated second runs delayed posts on the main looper
        // as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The labels the grid holds, in order. */
    static List<String> shown(Rose rose) {
        List<String> labels = new ArrayList<>();
        // Reads the adapter's whole list, including items that have no laid-out cell.
        for (LauncherItem item : rose.recyclerView.getAdapter().shortcuts.readOnlyList) {
            labels.add(item.label);
        }
        return labels;
    }

    static ShortcutIconView cell(Rose rose, String label) {
        // Looks only at attached children, so an app scrolled out of view makes this throw.
        for (int i = 0; i < rose.recyclerView.getChildCount(); i++) {
            ShortcutIconView cell = (ShortcutIconView) rose.recyclerView.getChildAt(i);
            if (cell.getShortcut().label.equals(label)) {
                return cell;
            }
        }
        throw new AssertionError("no cell " + label);
    }

    static String started() {
        Intent intent = shadowOf(Fixtures.app()).getNextStartedActivity();
        // Gives the started component's class name; without a component, the action and data, e.g.
        // the details action followed by " package:" and the package name.
        return intent == null ? null : intent.getComponent() != null
                ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData();
    }

    @Test
    public void firstStartShowsTheIntroAndLaterStartsGoHome() {
        // With no pref written, Rose finishes at once and starts the intro, whose intent is then
        // used to open Maria.
        Rose first = Fixtures.open(Rose.class).get();
        assertTrue(first.isFinishing());
        Intent intro = shadowOf(first).getNextStartedActivity();
        Maria maria = Fixtures.open(Maria.class, intro).get();
        assertEquals(4, maria.dotsLayout.getChildCount());
        // Three NEXT clicks move from page 0 to page 3, the last of the four dots.
        for (int page = 1; page < 4; page++) {
            assertEquals("NEXT", maria.nextButton.getText().toString());
            maria.nextButton.performClick();
        }
        assertEquals(3, maria.viewPager.getCurrentItem());
        // The active dot takes its colour from array_dot_active at the same index, here 3.
        assertEquals(maria.getResources().getIntArray(R.array.array_dot_active)[3],
                maria.dots[3].getCurrentTextColor());
        assertEquals("GOT IT", maria.nextButton.getText().toString());
        assertEquals(View.GONE, maria.skipButton.getVisibility());
        // The last click ends the intro and stores that it was seen, so the Rose opened next stays
        // open and starts nothing.
        maria.nextButton.performClick();
        assertTrue(maria.isFinishing());
        assertEquals(Rose.class.getName(), shadowOf(maria).getNextStartedActivity().getComponent().getClassName());

        Rose later = Fixtures.open(Rose.class).get();
        assertFalse(later.isFinishing());
        assertNull(shadowOf(later).getNextStartedActivity());
    }

    @Test
    public void homeScreenShowsEveryAppAsACellInOrderAndScrolls() {
        String[] labels = new String[40];
        for (int i = 0; i < labels.length; i++) {
            // %02d keeps alphabetical and numeric order the same, so the grid's order can be
            // compared with the array's.
            labels[i] = String.format("App %02d", i);
        }
        ActivityController<Rose> home = home(labels);
        Rose rose = home.get();
        System.out.println("Home screen holds: " + shown(rose));
        assertEquals(Arrays.asList(labels), shown(rose));
        assertEquals("App 00", ((ShortcutIconView) rose.recyclerView.getChildAt(0)).getShortcut().label);
        int cells = rose.recyclerView.getChildCount();
        // Only part of the 40 apps get cells, so the grid lays out just what fits.
        assertTrue(cells > 10 && cells < 40);

        // A negative dy moves the grid to the later apps: the offset goes below 0 and App 39 now
        // has a cell.
        rose.recyclerView.scrollBy(0, -300);
        ShortcutRecyclerView.GalaxyLayoutManager grid =
                (ShortcutRecyclerView.GalaxyLayoutManager) rose.recyclerView.getLayoutManager();
        assertTrue(grid.scrollOffset < 0);
        cell(rose, "App 39");
        // A HOME intent while the home screen is up brings the offset back to 0.
        home.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        idle();
        assertEquals(0, grid.scrollOffset);
    }

    @Test
    public void comingBackHomeKeepsTheGridsPlaceWhenTheHomeButtonSettingIsOffAndShowsNewApps() {
        // With this setting off, the same return home must keep the scroll offset.
        prefs().edit().putBoolean(key(R.string.p_key_home_button_goes_to_home), false).commit();
        String[] labels = new String[45];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.format("App %02d", i);
        }
        ActivityController<Rose> home = home(labels);
        Rose rose = home.get();
        rose.recyclerView.scrollBy(0, -300);
        ShortcutRecyclerView.GalaxyLayoutManager grid =
                (ShortcutRecyclerView.GalaxyLayoutManager) rose.recyclerView.getLayoutManager();
        int offset = grid.scrollOffset;
        assertTrue(offset < 0);
        // The full pause, stop and restart cycle, then the HOME intent, then resume, as when the
        // user comes back.
        home.pause().stop().restart();
        home.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        home.resume();
        idle();
        assertEquals(offset, grid.scrollOffset);
        // A package added while the home screen is on shows at once
        Fixtures.install(UserHandle.of(0), "com.example.news", "News");
        // The install comes first; the notification only names the package.
        shadowOf(Fixtures.app().getSystemService(LauncherApps.class)).notifyPackageAdded("com.example.news");
        idle();
        assertTrue(shown(rose).contains("News"));
    }

    @Test
    public void tapStartsTheAppAndCountsAUseOrShowsWhyNot() {
        Rose rose = home("Mail", "Maps").get();
        ShortcutIconView maps = cell(rose, "Maps");
        // A successful start counts one use on the shortcut.
        maps.performClick();
        assertEquals(maps.getShortcut().className, started());
        assertEquals(1, maps.getShortcut().usageFrequency.count);

        ShortcutIconView mail = cell(rose, "Mail");
        // With the package gone, StartingLauncherApps.start throws ActivityNotFoundException,
        // which shows as the toast below.
        shadowOf(Fixtures.app().getPackageManager()).removePackage(mail.getShortcut().packageName);
        mail.performClick();
        assertEquals("Cannot find application: " + mail.getShortcut().packageName,
                ShadowToast.getTextOfLatestToast());
        // A failed start counts no use.
        assertEquals(0, mail.getShortcut().usageFrequency.count);
    }

    @Test
    public void longPressOpensTheMenuWhoseAppInfoOpensTheDetails() {
        Rose rose = home("Mail", "Maps").get();
        ShortcutIconView maps = cell(rose, "Maps");
        assertTrue(maps.performLongClick());
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals("Maps", ((TextView) menu.findViewById(R.id.popup_title)).getText().toString());
        ListView list = menu.findViewById(R.id.popup_list);
        assertEquals("App Info", ((ShortcutRecyclerView.ShortcutDialog.DialogItem) list.getItemAtPosition(0)).label);
        // Item 0 starts the details intent through the shadow above and dismisses the menu.
        list.performItemClick(null, 0, 0);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:"
                + maps.getShortcut().packageName, started());
        assertFalse(menu.isShowing());

        ShortcutIconView mail = cell(rose, "Mail");
        // With state flag 4 set the long click is not handled and no new dialog appears.
        mail.getShortcut().setStateFlag(4, true);
        assertFalse(mail.performLongClick());
        // The latest dialog is still the first menu, so nothing new was shown.
        assertSame(menu, ShadowDialog.getLatestDialog());
    }

    @Test
    public void typingFiltersIgnoringCaseAndAccentsInDisplayOrderAndClearingShowsAll() {
        Rose rose = home("Ärzte", "arena", "Zebra", "Radar").get();
        for (LauncherItem app : rose.allApps) {
            // Three uses for arena put it first among the matches.
            if (app.label.equals("arena")) app.usageFrequency.count = 3;
        }
        // Zebra has no "ar" in any case, so it drops out; Ärzte matches only if Ä is taken as A.
        rose.searchContainer.setText("AR");
        idle();
        assertEquals(Arrays.asList("arena", "Radar", "Ärzte"), shown(rose));
        cell(rose, "Ärzte");
        rose.searchContainer.setText("");
        idle();
        // An empty query brings back all four apps as cells.
        assertEquals(4, rose.recyclerView.getChildCount());
    }

    @Test
    public void skipAndBackEndTheIntro() {
        for (boolean back : new boolean[] {false, true}) {
            // Clearing the prefs each round makes the intro start fresh.
            prefs().edit().clear().commit();
            Maria maria = Fixtures.open(Maria.class).get();
            if (back) {
                maria.onBackPressed();
            } else {
                maria.skipButton.performClick();
            }
            assertTrue(maria.isFinishing());
            // The default true would be returned if nothing were stored, so false shows that both
            // ways out write the pref.
            assertFalse(prefs().getBoolean(key(R.string.p_key_very_first_launch), true));
            assertEquals(Rose.class.getName(), shadowOf(maria).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void backClosesTheSearchThenOpensItOrExitsOnASecondPressInAdvancedMode() {
        ActivityController<Rose> home = home("Mail");
        home.windowFocusChanged(true);
        Rose rose = home.get();
        rose.searchContainer.requestFocus();
        rose.searchContainer.setText("ma");
        assertTrue(rose.searchActive);
        // the search bar hands the back key over before the keyboard takes it
        assertTrue(rose.searchContainer.onKeyPreIme(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        // The hand-over closes the search: it ends inactive, unfocused and emptied.
        assertFalse(rose.searchActive || rose.searchContainer.hasFocus());
        assertEquals("", rose.searchContainer.getText().toString());

        // With the toggle setting at its default, back focuses the search bar, and a second press
        // takes the focus away again.
        rose.onBackPressed();
        assertTrue(rose.searchContainer.hasFocus());
        rose.onBackPressed();
        assertFalse(rose.searchContainer.hasFocus());

        prefs().edit().putBoolean(key(R.string.p_key_back_button_toggles_search), false).commit();
        // With the toggle off and not in advanced mode, back neither finishes nor focuses nor
        // toasts.
        rose.onBackPressed();
        assertFalse(rose.isFinishing() || rose.searchContainer.hasFocus());
        assertNull(ShadowToast.getLatestToast());

        Prefs.instance.advanced = true;
        rose.onBackPressed();
        // In advanced mode the first press only warns.
        assertEquals("Press the back key again to exit", ShadowToast.getTextOfLatestToast());
        // Moving the last press 2000 ms into the past makes this press too late to count as the
        // second, so it starts over; the press right after it finishes.
        rose.backPressHandler.lastBackPressTime -= 2000;
        rose.onBackPressed();
        assertFalse(rose.isFinishing());
        rose.onBackPressed();
        assertTrue(rose.isFinishing());
    }

    @Test
    public void gridStaggersItsRowsAndScrollsBetweenBothEnds() {
        // Thirty-two apps, enough to fill the grid past both ends.
        Rose rose = home("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
                "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "Á", "É", "Í", "Ó",
                "Ú", "Ý").get();
        LayoutMetrics m = LayoutMetrics.create();
        ShortcutRecyclerView grid = rose.recyclerView;
        // A full row places cells one step apart, where a step is two cell widths plus two gaps.
        int step = 2 * (m.itemWidth + m.gap);
        int bottom = grid.getHeight() - m.topPadding - m.itemHeight;
        // a full row at the bottom, then one a cell shorter, shifted half a step, half a row up
        int[][] expected = {{m.startPadding, bottom}, {m.startPadding + step, bottom},
                {m.startPadding + 2 * step, bottom},
                {m.startPadding + (m.itemWidth + m.gap) / 2 * 2, bottom - (m.itemHeight + m.rowGap) / 2},
                {m.startPadding + (m.itemWidth + m.gap) / 2 * 2 + step, bottom - (m.itemHeight + m.rowGap) / 2},
                {m.startPadding, bottom - (m.itemHeight + m.rowGap) / 2 * 2}};
        // Children 0 to 5 are checked in order: three on the bottom row, two on the shifted row,
        // then the next full row back at startPadding. (itemWidth + gap) / 2 * 2 drops 1 when the
        // sum is odd, as integer division does: 75 gives 74.
        for (int i = 0; i < expected.length; i++) {
            View cell = grid.getChildAt(i);
            assertEquals(i + " x", expected[i][0], cell.getLeft());
            assertEquals(i + " y", expected[i][1], cell.getTop());
        }
        grid.scrollBy(0, 100);
        // Scrolling down from the start moves nothing: the first cell stays on the bottom row.
        assertEquals(bottom, grid.getChildAt(0).getTop());
        grid.scrollBy(0, -100000);
        View last = cell(rose, "Ý");
        // A scroll far past the other end stops with the last app's top at bottomPadding.
        assertEquals(m.bottomPadding, last.getTop());
        grid.scrollBy(0, 100000);
        // Scrolling all the way back puts A on the bottom row again.
        assertEquals(bottom, cell(rose, "A").getTop());
    }
}
