/*
 * Robolectric tests that start the app from its manifest and check start-up across profiles,
 * reaction to profile broadcasts and quiet mode, persistence of label, flags and usage across
 * restarts, validation of the shortcut table, and binding of the shortcut service. Fixtures
 * installs launchable apps, restart reruns onCreate on the same device data, and idle drains the
 * worker and main loopers so posted work finishes before the assertions. The @After hook clears
 * the singletons Robolectric keeps between tests.
 */
package codes.mana.celeste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static codes.mana.celeste.Fixtures.app;
import static codes.mana.celeste.Fixtures.idle;
import static codes.mana.celeste.Fixtures.install;
import static codes.mana.celeste.Fixtures.restart;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.database.sqlite.SQLiteDatabase;
import android.os.UserHandle;
import android.os.UserManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.room.Room;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowUserManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import codes.mana.celeste.database.Datastore;

/**
 * The core of the app as it starts from its manifest: start-up, theme type at start-up, work
 * profiles, storage and the shortcut service.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    @After
    public void close() {
        Fixtures.reset();
    }

    /**
     * User 10 is the managed profile that the tests add under user 0 with addProfile(0, 10, ...).
     */
    static final UserHandle WORK = UserHandle.of(10);

    /**
     * Keyed by label, so the tests give each app a distinct label; a renamed item is found under
     * its new label.
     */
    static Map<String, LauncherItem> items() {
        Map<String, LauncherItem> items = new HashMap<>();
        for (LauncherItem item : Registry.launcherItems.getAll()) {
            items.put(item.label, item);
        }
        return items;
    }

    /**
     * The DAO is read on the worker thread because Room refuses main-thread queries; the
     * one-element array carries the result out of the lambda, and idle() runs the posted read
     * before it is returned.
     */
    static List<LauncherItemRecord> records() {
        List<LauncherItemRecord>[] records = new List[1];
        Andromeda.workerHandler.post(() -> records[0] = Datastore.instance.getDao().getAll());
        idle();
        return records[0];
    }

    @Test
    public void startUpLoadsSavesAndShowsTheAppsOfEveryProfile() {
        shadowOf(app().getSystemService(UserManager.class)).addProfile(0, 10, "work", ShadowUserManager.FLAG_MANAGED_PROFILE);
        install(UserHandle.of(0), "com.example.mail", "Mail");
        install(UserHandle.of(0), "com.example.maps", "Maps");
        install(WORK, "com.example.docs", "Docs");
        // Written before restart so start-up reads them; "Dark" is what makes the default night
        // mode MODE_NIGHT_YES checked below.
        app().getSharedPreferences("codes.celeste.launcher.sheena", 0).edit()
                .putString(app().getString(R.string.p_key_theme_type), "Dark")
                .putBoolean(app().getString(R.string.p_key_very_first_launch), false).commit();
        restart();

        Map<String, LauncherItem> items = items();
        // Two apps of user 0 plus one of the work profile give three items and three saved
        // records; only the work item is badged.
        assertEquals(3, items.size());
        assertFalse(items.get("Mail").profile.badged);
        assertTrue(items.get("Docs").profile.badged);
        assertEquals(WORK, items.get("Docs").profile.user);
        assertEquals(3, records().size());
        assertNotNull(Registry.packageRegistry);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        // The home screen takes them when it resumes, and again when they change
        Rose rose = Fixtures.open(Rose.class).get();
        idle();
        assertEquals(3, rose.allApps.size());
        // Installing alone is not seen; the launcher-apps notification triggers the profile reload
        // on the worker, which publishes and saves, then the home screen is told on the main
        // thread, giving four apps and four records.
        install(UserHandle.of(0), "com.example.news", "News");
        shadowOf(app().getSystemService(LauncherApps.class)).notifyPackageAdded("com.example.news");
        idle();
        assertEquals(4, rose.allApps.size());
        assertEquals(4, records().size());
    }

    @Test
    public void profileBroadcastsReloadOrDropTheProfilesApps() {
        UserManager userManager = app().getSystemService(UserManager.class);
        shadowOf(userManager).addProfile(0, 10, "work", ShadowUserManager.FLAG_MANAGED_PROFILE);
        install(UserHandle.of(0), "com.example.mail", "Mail");
        install(WORK, "com.example.docs", "Docs");
        restart();
        assertEquals(2, Registry.themeSource.queryProfiles().size());

        // With the profile quiet, merge sets the hidden state on its items, so Docs is hidden
        // while Mail of user 0 stays visible.
        userManager.requestQuietModeEnabled(true, WORK);
        idle();
        assertTrue(Registry.themeSource.isProfileQuiet(items().get("Docs").profile));
        assertTrue(items().get("Docs").isHidden());
        assertFalse(items().get("Mail").isHidden());

        // Removal drops the items of that user, leaving Mail alone; turning quiet mode off again
        // reloads the profile, so Docs returns visible.
        app().sendBroadcast(new Intent(Intent.ACTION_MANAGED_PROFILE_REMOVED).putExtra(Intent.EXTRA_USER, WORK));
        idle();
        assertEquals(1, items().size());
        userManager.requestQuietModeEnabled(false, WORK);
        idle();
        assertEquals(2, items().size());
        assertFalse(items().get("Docs").isHidden());

        // Restricted: the current profile alone
        shadowOf(userManager).setUserRestriction(UserHandle.of(0), "WORK_PROFILE_RESTRICTION", true);
        assertEquals(1, Registry.themeSource.queryProfiles().size());
    }

    @Test
    public void restartRestoresLabelFlagsAndUsage() {
        install(UserHandle.of(0), "com.example.mail", "Mail");
        install(UserHandle.of(0), "com.example.maps", "Maps");
        restart();
        LauncherItem mail = items().get("Mail");
        // The published item is changed in memory only; flushTasks on the worker saves it, and
        // restart merges the stored label, flags and usage back into the live item by identity.
        mail.usageFrequency.count += 5;
        mail.flags |= 1;
        mail.setLabel("Post");
        // As the home screen does on pause
        Andromeda.workerHandler.post(app()::flushTasks);
        restart();

        LauncherItem post = items().get("Post");
        assertEquals(5, post.usageFrequency.count);
        assertTrue(post.isFavorite());
        // Maps was never touched, so its usage count stays 0 after the restore.
        assertEquals(0, items().get("Maps").usageFrequency.count);
    }

    @Test
    public void schemaIsValidatedAsDatastoreImplDeclares() {
        // Start-up work is drained first so it does not interleave with the databases opened here.
        idle();
        SQLiteDatabase wrong = app().openOrCreateDatabase("wrong", 0, null);
        // A shortcut table lacking columns fails Room's validation on first open with an
        // IllegalStateException naming the table and entity.
        wrong.execSQL("CREATE TABLE shortcut (serial INTEGER)");
        wrong.close();
        Datastore datastore = Room.databaseBuilder(app(), Datastore.class, "wrong").build();
        try {
            datastore.getOpenHelper().getWritableDatabase();
            fail();
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("shortcut(codes.mana.celeste.database.ShortcutEntity)"));
        }
        datastore.close();

        // Tables made as Datastore_Impl declares them pass
        SQLiteDatabase right = app().openOrCreateDatabase("right", 0, null);
        // Same columns, nullability and composite primary key as the DAO reads and writes.
        right.execSQL("CREATE TABLE `shortcut` (`version` INTEGER NOT NULL, `serial` INTEGER NOT NULL, `componentName` TEXT NOT NULL, `label` TEXT, `type` INTEGER NOT NULL, `firstInstallTime` INTEGER NOT NULL, `lastUpdateTime` INTEGER NOT NULL, `versionCode` INTEGER NOT NULL, `versionName` TEXT, `usageFrequency` TEXT, `flags` INTEGER NOT NULL, PRIMARY KEY(`serial`, `componentName`))");
        right.execSQL("INSERT INTO shortcut VALUES (1, 0, 'com.example.mail/.Main', 'Mail', 1, 0, 0, 0, '1.0', '3', 0)");
        right.close();
        // Main-thread queries are allowed here so the test can read directly.
        datastore = Room.databaseBuilder(app(), Datastore.class, "right").allowMainThreadQueries().build();
        LauncherItemRecord record = datastore.getDao().getAll().get(0);
        assertEquals(new ComponentName("com.example.mail", "com.example.mail.Main"), record.ComponentName);
        datastore.close();
    }

    @Test
    public void shortcutServiceBindsInProcessAndHandsItsBinderToTheApp() {
        ComponentName component = new ComponentName(app(), ShortcutService.class);
        ShortcutService service = Robolectric.buildService(ShortcutService.class).create().get();
        // Robolectric hands this binder to any bindService for the component, so the restart below
        // binds to the real service and the connection can be checked.
        shadowOf(app()).setComponentNameAndServiceForBindService(component, service.onBind(new Intent()));
        // The connection takes the binder as a LocalBinder, on the main thread
        Andromeda app = restart();
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(app.shortcutConnection));
    }
}
