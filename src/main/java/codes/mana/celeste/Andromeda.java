/*
 * Application subclass that builds the launcher's process-wide singletons at startup and holds
 * shared handlers for a background worker thread and the main thread. The constructor installs a
 * crash logger and publishes instance. onCreate then creates Prefs, the Room Datastore, the
 * ThemeSource, the LauncherApi for the running SDK and the IconPackManager, copies them into
 * Registry, binds ShortcutService, queues StartupTask on the worker thread and applies the saved
 * theme. Layout-relevant configuration changes reset ConfigHelper, and flushTasks writes the
 * in-memory launcher items back through the DAO.
 */
package codes.mana.celeste;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.room.Room;

import java.util.ArrayList;
import java.util.List;

import codes.mana.celeste.database.Datastore;

/**
 * Custom {@link android.app.Application} implementation.
 */
@SuppressWarnings("WeakerAccess")
public class Andromeda extends Application {
    /**
     * Internal reference kept for easier access for various classes.
     */
    @SuppressLint("StaticFieldLeak")
    public static Andromeda instance;
    /**
     * Global worker thread.
     */
    public static final HandlerThread workerThread = new HandlerThread("WorkerThread", android.os.Process.THREAD_PRIORITY_DEFAULT);
    /**
     * Global worker handler.
     */
    public static final Handler workerHandler;
    /**
     * Global main handler.
     */
    public static final Handler mainHandler;

    static {
        // The thread has to be started first, because HandlerThread.getLooper returns null for a
        // thread that is not alive and the handler below would then have no looper.
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Launcher apps access for the running platform version.
     */
    public LauncherApi launcherApi;
    /**
     * Launcher database.
     */
    public Datastore datastore;
    /**
     * Last known configuration, used to detect relevant changes.
     */
    public Configuration configuration;
    /**
     * Icon Pack manager.
     */
    public IconPackManager iconPackManager;
    /**
     * Connection to {@link ShortcutService}.
     */
    public final ServiceConnection shortcutConnection;

    public Andromeda() {
        // The logger registers itself as the default handler in its own constructor, so the object
        // needs no stored reference.
        new UncaughtExceptionLogger();
        shortcutConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                ShortcutService.LocalBinder localBinder = (ShortcutService.LocalBinder) binder;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // Set in the constructor, so instance exists before onCreate runs.
        instance = this;
    }

    /**
     * Shows a toast from anywhere in the app.
     *
     * @param text Text to show.
     */
    public static void showToast(String text) {
        Toast.makeText(instance, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // locale, orientation, screen layout, UI mode, screen size, smallest screen size and density
        if ((configuration.diff(newConfig) & (ActivityInfo.CONFIG_LOCALE | ActivityInfo.CONFIG_ORIENTATION
                | ActivityInfo.CONFIG_SCREEN_LAYOUT | ActivityInfo.CONFIG_UI_MODE | ActivityInfo.CONFIG_SCREEN_SIZE
                | ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE | ActivityInfo.CONFIG_DENSITY)) != 0) ConfigHelper.reset();
        // Storing the new values means the next diff compares against the latest configuration.
        // This depends on configuration having been created in onCreate.
        configuration.setTo(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate() {
        super.onCreate();
        // Prefs is created first because the theme lookup at the end of onCreate and the queued
        // startup work read Prefs.instance.
        Prefs.instance = new Prefs(this);
        ConfigHelper.reset();
        configuration = new Configuration(getResources().getConfiguration());

        // Double-checked creation: the inner check under the class lock stops a second database
        // being built if another thread got there first.
        if (Datastore.instance == null) {
            synchronized (Datastore.class) {
                if (Datastore.instance == null) {
                    Context applicationContext = getApplicationContext();
                    Datastore.instance = Room.databaseBuilder(applicationContext, Datastore.class, "shortcut_database").build();
                }
            }
        }
        datastore = Datastore.instance;

        ThemeSource themeSource;
        synchronized (ThemeSource.class) {
            if (ThemeSource.instance == null) {
                // The SDK flags choose the implementation once. Later calls reuse the existing
                // instance.
                if (Logger.isModernSdk) {
                    ThemeSource.instance = new ThemeSource.DarkThemeSource();
                } else {
                    ThemeSource.instance = new ThemeSource.DefaultThemeSource();
                }
            }
            themeSource = ThemeSource.instance;
        }
        Registry.themeSource = themeSource;

        LauncherApi api;
        synchronized (LauncherApi.class) {
            if (LauncherApi.instance == null) {
                if (Logger.isNewestSdk) {
                    LauncherApi.instance = new NewestLauncherApi();
                } else if (Logger.isNewerSdk) {
                    LauncherApi.instance = new NewerLauncherApi();
                } else {
                    // Below Lollipop no implementation exists, so startup fails with this
                    // exception.
                    if (!Logger.isLollipop) {
                        throw new RuntimeException("At least Lollipop required");
                    }
                    LauncherApi.instance = new LollipopLauncherApi();
                }
            }
            api = LauncherApi.instance;
        }
        launcherApi = api;
        Registry.launcherApi = api;

        synchronized (IconPackManager.class) {
            if (IconPackManager.instance == null) {
                IconPackManager.instance = new IconPackManager();
            }
        }
        iconPackManager = IconPackManager.instance;
        Registry.iconPackManager = iconPackManager;
        Registry.iconLoader = IconLoader.getInstance();

        // BIND_AUTO_CREATE creates the service if it is not running and keeps it alive while this
        // binding lasts.
        bindService(new Intent(this, ShortcutService.class), shortcutConnection, Context.BIND_AUTO_CREATE);

        // Costly startup work runs on the worker thread.
        Runnable startupTask = new StartupTask(this);
        // The task runs after onCreate returns, in order with anything else posted to the single
        // worker thread.
        workerHandler.post(startupTask);

        // Apply the saved theme
        Prefs prefs = Prefs.instance;
        // With no saved theme type, "BatterySaver" is the value that gets parsed.
        ThemeApplier.apply(prefs.parseThemeType(prefs.sharedPreferences.getString(prefs.getKey(R.string.p_key_theme_type), "BatterySaver")));
    }

    /**
     * Saves the items kept in memory (usage counts change there); runs on the worker thread.
     */
    public void flushTasks() {
        // Every registered item is converted, so the whole in-memory state replaces the stored
        // rows through insertAll.
        List<LauncherItemRecord> records = new ArrayList<>();
        for (LauncherItem item : Registry.launcherItems.getAll()) {
            records.add(item.toRecord());
        }
        // Room rejects database access on the main thread unless the builder allows it, and the
        // builder in onCreate does not, so callers must be on the worker thread.
        datastore.getDao().insertAll(records);
    }

    @Override
    @CallSuper
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    @CallSuper
    public void onTerminate() {
        // The cast requires launcherApi to be a LollipopLauncherApi or a subclass of it; any other
        // type throws ClassCastException here.
        LollipopLauncherApi api = (LollipopLauncherApi) launcherApi;
        LollipopLauncherApi.PackageCallback callback = api.callback;
        // Teardown requires a registered callback and fails loudly if none was stored.
        if (callback == null) {
            throw new IllegalStateException("Callback is not registered yet");
        }
        api.launcherApps.unregisterCallback(callback);
        // Clearing the field marks the callback as unregistered.
        api.callback = null;
        super.onTerminate();
    }

    public static class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler {

        public final Thread.UncaughtExceptionHandler defaultHandler;

        public UncaughtExceptionLogger() {
            // The earlier default is captured before this object replaces it, so crashes can be
            // passed on.
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            Logger.log(throwable);
            // Passing the crash on keeps the platform's normal crash handling after the throwable
            // is logged.
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
