/*
 * Loads launcher item icons in the background, turns them into bitmaps and keeps them in an LRU
 * memory cache keyed by item identity. A caller's request returns whatever the cache holds, and
 * when that entry is missing or stale it records the caller's callback and queues an IconLoadTask
 * on a pool that runs the newest task first. buildResult takes a drawable from the processor or
 * from the activity's icon resource and passes it to renderIcon. The cache and the
 * pending-callback map are each guarded by their own monitor. The ready flag gates requests;
 * refresh clears it and posts a CacheInitRunnable, and device profile changes call refresh.
 */
package codes.mana.celeste;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.util.LruCache;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class IconLoader implements ConfigHelper.DeviceProfileChangeListener {
    public interface Reusable extends Logger.Listener {
    }

    public static final LauncherItem.VersionInfo placeholderKey = new LauncherItem.VersionInfo(42L, "42");

    public static final Logger.Listeners<Reusable> listenerPool = new Logger.Listeners<>();

    public static IconLoader instance;

    public IconResult lastResult;

    /**
     * Holds one callback per identity; a newer request for the same identity replaces the older
     * callback.
     */
    public final Map<LauncherItem.Identity, ResultCallback> pendingCallbacks = new HashMap<>();

    public final TaskExecutor executor = new TaskExecutor();

    /**
     * Gives each thread its own renderer, so pool threads rendering at the same time never share
     * one.
     */
    public final ThreadLocal<IconRenderer> threadIconRenderer = new ThreadLocal<IconRenderer>() {
        @Override
        public IconRenderer initialValue() {
            return new IconRenderer();
        }
    };

    public final MemoryCache memoryCache;

    public final AtomicBoolean ready = new AtomicBoolean(false);
    public ConfigHelper config = ConfigHelper.current();

    public IconIntents.Processor drawableProcessor = new IconIntents.DefaultStrategy();

    /**
     * With a memory class of 256 MB the cache gets 256 * 1024 * 0.4 = 104857 KiB, the same unit
     * that sizeOf returns.
     */
    public IconLoader() {
        // cache size in KiB: 40% of the app's memory class
        int cacheSize = (int) (((ActivityManager) Andromeda.instance.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024 * 0.4f);
        memoryCache = new MemoryCache(cacheSize);
        refresh(true);
        ConfigHelper.listeners.register(this);
    }

    /**
     * Creates the instance lazily under the class lock, so concurrent first calls still build only
     * one loader.
     */
    public static IconLoader getInstance() {
        synchronized(IconLoader.class) {
            if (null == instance) {
                instance = new IconLoader();
            }
            return instance;
        }
    }

    @Override
    public void onDeviceProfileChanged(ConfigHelper newConfig) {
        boolean refresh = !newConfig.iconPackPackageName.equals(config.iconPackPackageName);
        boolean reset = config == null || newConfig.iconSize != config.iconSize || newConfig.largeIconDensity != config.largeIconDensity;
        config = newConfig;
        if (reset || refresh) {
            refresh(refresh);
        }
    }

    /**
     * Returns null on a null drawable or on any exception, and returns a result with a null bitmap
     * if only the plain drawing path fails.
     */
    public final IconRenderer.IconResult renderIcon(Drawable d, ConfigHelper cfg) {
        if (d == null) return null;
        try {
            int iconSize = cfg.iconSize;
            int density = cfg.largeIconDensity;
            // When preferences are not ready yet, the icon renderer path is the default.
            if (Prefs.instance.isReady() ? Prefs.instance.getBoolean(R.string.e7792235909f455f9675, true) : true) {
                // use the icon renderer
                return threadIconRenderer.get().createIcon(d, iconSize, density);
            } else {
                // Draws the drawable, stretched to a square of iconSize pixels, into an ARGB
                // bitmap tagged with the large-icon density.
                Bitmap bitmap;
                try {
                    bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
                    bitmap.setDensity(density);
                    Canvas canvas = new Canvas(bitmap);
                    d.setBounds(0, 0, iconSize, iconSize);
                    d.draw(canvas);
                } catch (Exception unimportant) {
                    bitmap = null;
                }
                return new IconRenderer.IconResult(bitmap, false);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A label is collected only when recache is set; otherwise the result's label is null.
     */
    public final IconResult buildResult(LauncherItem item, boolean recache, ConfigHelper cfg) {
        final int density = cfg.iconDpi;
        StringBuilder label = recache ? new StringBuilder() : null;
        Drawable intentDrawable = drawableProcessor.findIcon(item.componentName);
        Drawable d;
        // A drawable from the processor takes precedence, and the activity's own icon resource is
        // loaded only when the processor has none.
        if (null == intentDrawable) {
            d = loadActivityIcon(item.componentName, density, label, false);
            if (d != null && Prefs.instance.getBoolean(R.string.f61206b486214056b906, true)) {
                d = drawableProcessor.adapt(d, cfg.iconSize);
            }
        } else {
            d = intentDrawable;
            if (recache) {
                // only the label is needed here
                loadActivityIcon(item.componentName, density, label, true);
            }
        }
        IconRenderer.IconResult bm = renderIcon(d, cfg);
        if (bm != null && bm.bitmap != null && (Prefs.instance.isReady() ? Prefs.instance.getBoolean(R.string.e8e4556871234f989410, true) : true)) {
            Bitmap badged = bm.bitmap;
            AppInfo profile = item.profile;
            if (badged != null && profile.badged) {
                try {
                    final Rect r = new Rect();
                    final int iconSize = cfg.iconSize;
                    final int iconDensity = cfg.largeIconDensity;
                    // With iconSize 192, badgeMargin 8 and badgeSize 24, badgeLoc is 184 and the
                    // rectangle is (160,160,208,208), which becomes (157,157,205,205) after the
                    // offset.
                    final int badgeLoc = iconSize - cfg.badgeMargin;
                    final int badgeSize = cfg.badgeSize;
                    r.set((badgeLoc - badgeSize), (badgeLoc - badgeSize), (badgeLoc + badgeSize), (badgeLoc + badgeSize));
                    r.offset(-3, -3);
                    UserHandle userHandle = profile.user;
                    BitmapDrawable userDrawable = new BitmapDrawable(null, badged);
                    userDrawable.setTargetDensity(iconDensity);
                    // the badged drawable is not used further
                    Andromeda.instance.getPackageManager().getUserBadgedDrawableForDensity(userDrawable, userHandle, r, iconDensity);
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
        }
        if (bm != null && bm.bitmap != null) {
            // If loadActivityIcon failed, the label is an empty string rather than null.
            return new IconResult(bm, (recache ? label.toString() : null), item.version);
        }
        else {
            return null;
        }
    }

    /**
     * Returns the cached entry, which may be stale, at once; a fresh load, if one is needed,
     * reaches the caller only through the callback. Returns null while the loader is not ready.
     */
    public IconResult request(final LauncherItem launcherItem, final ResultCallback callback) {
        if (!ready.get()) {
            return null;
        }
        IconResult result;
        synchronized (memoryCache) {
            result = memoryCache.cache.get(launcherItem.identity);
        }
        // Items without a name need their label reloaded along with the icon.
        boolean recache = !launcherItem.isNamed();
        // An entry counts as stale when it is missing, when its version differs from the item's
        // version, or when it lacks a label that this item needs.
        if (result == null || !result.key.equals(launcherItem.version) || (result.label == null && recache)) {
            boolean pending;
            synchronized (pendingCallbacks) {
                pending = pendingCallbacks.containsKey(launcherItem.identity);
                pendingCallbacks.put(launcherItem.identity, callback);
            }
            // While an identity already has a pending entry, no second task is queued; only the
            // callback is replaced.
            if (!pending) {
                synchronized (memoryCache) {
                    // Drops the old entry so that later requests see a cache miss until the new
                    // result is stored.
                    memoryCache.cache.remove(launcherItem.identity);
                }
                IconLoadTask task = new IconLoadTask(this, launcherItem, recache);
                synchronized (executor) {
                    executor.threadPool.execute(task);
                }
            }
        }
        return result;
    }

    public interface ResultCallback {
        void onResult(LauncherItem.Identity identity, IconResult result);
    }

    /**
     * Runs icon load tasks with two core threads and idle threads kept alive for 3 seconds.
     */
    public static class TaskExecutor {

        public final int poolSize;
        public final TimeUnit keepAliveUnit;
        public final BlockingQueue<Runnable> workQueue;

        public ThreadPoolExecutor threadPool;

        public TaskExecutor() {
            // newest tasks are taken first
            workQueue = new LinkedBlockingDeque<Runnable>() {

                @Override
                public boolean add(Runnable runnable) {
                    addFirst(runnable);
                    return true;
                }

                @Override
                public boolean offer(Runnable runnable) {
                    return offerFirst(runnable);
                }

                @Override
                public void put(Runnable runnable) throws InterruptedException {
                    putFirst(runnable);
                }
            };
            // The result is capped at 8: 4 cores give 7, while 8 cores give 8.
            poolSize = Math.min(Runtime.getRuntime().availableProcessors() + 3, 8);
            keepAliveUnit = TimeUnit.SECONDS;

            threadPool = new ThreadPoolExecutor(2, poolSize, 3L, keepAliveUnit, workQueue);
        }
    }

    /**
     * Callers of request get null from the moment this runs until the ready flag is set again.
     */
    public final synchronized void refresh(boolean updateIconPack) {
        ready.set(false);
        Andromeda.workerHandler.post(new CacheInitRunnable(this, updateIconPack));
    }

    /**
     * When label is given, the label is appended before the icon is loaded. With labelOnly set,
     * the method returns null right after that.
     */
    public final Drawable loadActivityIcon(ComponentName componentName, int density, StringBuilder label, boolean labelOnly) {
        Drawable drawable;
        try {
            PackageManager pm = Andromeda.instance.getPackageManager();
            Objects.requireNonNull(Registry.packageRegistry);
            // The flags let disabled components and packages flagged as uninstalled still resolve.
            ActivityInfo activityInfo = pm.getActivityInfo(componentName,
                    PackageManager.MATCH_DISABLED_COMPONENTS | PackageManager.MATCH_UNINSTALLED_PACKAGES);
            if (label != null) {
                label.append(activityInfo.loadLabel(pm));
                if (labelOnly) {
                    return null;
                }
            }
            int iconRes = activityInfo.getIconResource();
            // A missing icon resource or a density of 0 yields no drawable.
            if (iconRes != 0 && density != 0) {
                Resources res = pm.getResourcesForApplication(activityInfo.applicationInfo);
                drawable = res.getDrawableForDensity(iconRes, density, null);
                return drawable;
            }
        } catch (Exception e) {
        }
        // Reaching this point, whether through an exception or through the missing-resource case,
        // empties any partly built label.
        if (label != null) {
            label.setLength(0);
        }
        return null;
    }

    @Override
    public void onEvent(Object o) {
        // Forwards to the default handling that the listener interface provides.
        ConfigHelper.DeviceProfileChangeListener.super.onEvent(o);
    }

    public static class MemoryCache {

        public final LruCache<LauncherItem.Identity, IconResult> cache;

        public MemoryCache(int cacheSize) {
            cache = new LruCache<LauncherItem.Identity, IconResult>(cacheSize) {
                @Override
                public int sizeOf(LauncherItem.Identity key, IconResult result) {
                    final Bitmap bitmap = result.bitmap.bitmap;
                    return 318 + (bitmap == null ? 0 : bitmap.getAllocationByteCount()) >> 10;
                }
            };
        }

        public void put(LauncherItem.Identity identity, IconResult result) {
            // When the preference is off, the value is not stored and the whole cache is cleared
            // instead.
            if (Prefs.instance.isReady() ? Prefs.instance.getBoolean(R.string.d910283936604d92893c, true) : true) synchronized(this) {
                cache.put(identity, result);
            }
            else synchronized(this) {
                cache.evictAll();
            }
        }
    }

    /**
     * Ties a rendered bitmap to its optional label and to the item version it was built for;
     * request compares that version with the item's current one.
     */
    public static class IconResult {
        public final IconRenderer.IconResult bitmap;
        public final String label;
        public final LauncherItem.VersionInfo key;

        public IconResult(IconRenderer.IconResult bitmap, String label, LauncherItem.VersionInfo info) {
            this.bitmap = bitmap;
            this.label = label;
            this.key = info;
        }
    }
}
