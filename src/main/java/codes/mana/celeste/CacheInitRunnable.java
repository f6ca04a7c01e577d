/*
 * Resets an IconLoader in a fixed order. It stops running render work, drops pending callbacks,
 * rebuilds the placeholder icon result and, when asked, swaps the icon pack strategy. It then
 * empties the memory cache, and only after that sets ready and notifies listeners, so listeners
 * never see a stale cache or a missing placeholder.
 */
package codes.mana.celeste;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class CacheInitRunnable implements Runnable {
    public final IconLoader cache;
    public final boolean updateIconPack;

    public CacheInitRunnable(IconLoader cache, boolean updateIconPack) {
        this.cache = cache;
        this.updateIconPack = updateIconPack;
    }

    @Override
    public final void run() {
        // Stop all icon rendering tasks
        IconLoader.TaskExecutor executor = cache.executor;
        synchronized (executor) {
            // The pool is replaced only when a task is active; an idle pool is kept, along with
            // anything queued in it.
            if (executor.threadPool.getActiveCount() != 0) {
                executor.threadPool.shutdownNow();

                try {
                    // Waits at most 50 ms, so a task that ignores interruption may still be
                    // running when the replacement pool starts.
                    executor.threadPool.awaitTermination(50, TimeUnit.MILLISECONDS);
                } catch (InterruptedException ignored) {}

                executor.workQueue.clear();
                // The new pool reuses the cleared work queue, with a core size of 2, the old
                // maximum and a keep-alive of 3 in the old unit. ThreadPoolExecutor throws
                // IllegalArgumentException if poolSize is below 2.
                executor.threadPool = new ThreadPoolExecutor(2, executor.poolSize,
                        3L,
                        executor.keepAliveUnit, executor.workQueue);
            }
        }

        // Clear all cache operations
        cache.pendingCallbacks.clear();

        //
        // Create a new placeholder icon
        //

        // Create a new fallback icon
        ConfigHelper configHelper = cache.config;
        IconRenderer.IconResult iconResult = null;

        try {
            Resources res = Resources.getSystem();
            int iconDpi = configHelper.iconDpi;
            //noinspection deprecation
            Drawable placeholderIcon = res.getDrawableForDensity(Logger.useDrawableAppIcon ?
                    android.R.drawable.sym_def_app_icon : android.R.mipmap.sym_def_app_icon,
                    iconDpi, null);

            iconResult = cache.renderIcon(placeholderIcon, configHelper);
        } catch (Exception ignored) {}

        // Any exception above, or a render without a bitmap, falls back to a transparent square of
        // iconSize pixels, for example 48x48 for iconSize 48.
        if (iconResult == null || iconResult.bitmap == null) {
            final int size = configHelper.iconSize;
            Bitmap fallback = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            fallback.eraseColor(Color.TRANSPARENT);
            iconResult = new IconRenderer.IconResult(fallback, true);
        }

        cache.lastResult = new IconLoader.IconResult(iconResult, null, IconLoader.placeholderKey);

        //
        // Reset the icon loading strategy if requested
        //

        if (updateIconPack) {
            // Pick the strategy from the configured icon pack
            String pkgName = cache.config.iconPackPackageName;
            IconIntents.Strategy strategy;

            // A null or empty package name selects the default strategy; any other name builds a
            // pack strategy for it.
            if (pkgName == null || pkgName.equals("")) {
                strategy = new IconIntents.DefaultStrategy();
            } else {
                strategy = new IconIntents.PackStrategy(pkgName);
            }

            cache.drawableProcessor = strategy;
            // The strategy is installed on the loader before init() runs on this thread.
            strategy.init();
        }

        //
        // Clear memory cache and mark the loader as ready
        //

        IconLoader.MemoryCache memoryCache = cache.memoryCache;
        synchronized (memoryCache) {
            memoryCache.cache.evictAll();
        }

        // IconLoader is now ready again
        cache.ready.set(true);

        // Listeners get null only once ready is true, so a listener that reloads icons finds the
        // loader usable.
        IconLoader.listenerPool.dispatch(null);
    }
}
