package codes.mana.celeste;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.UserHandle;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import codes.mana.celeste.database.Datastore;

/**
 * What the tests share: the app started from its manifest, launchable apps installed through
 * Robolectric's package and launcher-apps shadows, and the end of a test's "process".
 */
final class Fixtures {
    /**
     * Controllers started through open(), ended by reset().
     */
    static final List<ActivityController<?>> opened = new ArrayList<>();

    static Andromeda app() {
        return (Andromeda) RuntimeEnvironment.getApplication();
    }

    /** Runs what the worker thread and the main thread have queued, twice for hand-overs. */
    static void idle() {
        // Two passes, so work one looper posts to the other in the first pass runs in the second.
        // A third hand-over would stay queued.
        for (int i = 0; i < 2; i++) {
            shadowOf(Andromeda.workerThread.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A launchable app in the package manager and in the launcher apps of the user. */
    static void install(UserHandle user, String pkg, String label) {
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        // The activity is package + ".Main", so its component reads "pkg/.Main".
        activity.name = pkg + ".Main";
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = new ApplicationInfo();
        activity.applicationInfo.packageName = pkg;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = activity.applicationInfo;
        info.activities = new ActivityInfo[] {activity};
        // The package manager entry is what a launch checks; the launcher-apps entry is what the
        // app lists. Both are needed.
        shadowOf(app().getPackageManager()).installPackage(info);
        // LauncherActivityInfo has no public constructor, so it is built by reflection.
        LauncherActivityInfo launcherInfo = ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ClassParameter.from(Context.class, app()),
                ClassParameter.from(LauncherActivityInfoInternal.class, new LauncherActivityInfoInternal(activity, null, user)));
        shadowOf(app().getSystemService(LauncherApps.class)).addActivity(user, launcherInfo);
    }

    /** Starts an activity as the system would, and remembers it so that reset() can end it. */
    static <A extends Activity> ActivityController<A> open(Class<A> activity, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(activity, intent);
        opened.add(controller);
        return controller.setup();
    }

    static <A extends Activity> ActivityController<A> open(Class<A> activity) {
        return open(activity, null);
    }

    /** Starts the app again on the same device data, as a new process would. */
    static Andromeda restart() {
        // Idle first, so queued writes finish before the app is ended.
        idle();
        Andromeda app = app();
        app.onTerminate();
        // The app object lives on, so the old receiver would stay registered beside the one
        // onCreate adds.
        app.unregisterReceiver(((ThemeSource.DefaultThemeSource) ThemeSource.instance).changeReceiver);
        dropSingletons();
        app.onCreate();
        idle();
        return app;
    }

    /**
     * Ends the test's activities and drops the app's singletons, which Robolectric keeps from one
     * test to the next, so that the next test's app starts as a new process.
     */
    static void reset() {
        for (ActivityController<?> controller : opened) {
            // Activities the test has already destroyed are skipped.
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        opened.clear();
        // Lets the work queued by destroy run before the singletons are dropped.
        idle();
        dropSingletons();
    }

    static void dropSingletons() {
        // Closed before the reference is dropped, so no open database carries over.
        Datastore.instance.close();
        Datastore.instance = null;
        ThemeSource.instance = null;
        LauncherApi.instance = null;
        IconPackManager.instance = null;
        // The loader, its pool and its memory cache, and what the home screen left behind
        ConfigHelper.listeners.unregister(IconLoader.instance);
        // The pool's threads would otherwise outlive the test.
        IconLoader.instance.executor.threadPool.shutdown();
        IconLoader.instance = null;
        // Set back to -1, so no test sees the screen width of the one before.
        ConfigHelper.screenWidth = -1;
        // Empty, so items() shows only what the next onCreate loads.
        Registry.launcherItems = new Registry.Items(java.util.Collections.emptyList());
    }
}
