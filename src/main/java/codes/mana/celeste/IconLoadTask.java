package codes.mana.celeste;

/**
 * Loads and renders one item's icon on the loader's pool, caches it and hands it to the newest
 * callback waiting for that item.
 */
public final class IconLoadTask implements Runnable {
    public final IconLoader loader;
    public final LauncherItem item;
    public final boolean recache;

    public IconLoadTask(IconLoader loader, LauncherItem item, boolean recache) {
        this.loader = loader;
        this.item = item;
        this.recache = recache;
    }

    @Override
    public void run() {
        IconLoader.IconResult result = loader.buildResult(item, recache, loader.config);
        if (result != null) {
            // Cached even when nobody waits for it, so a later request finds it.
            loader.memoryCache.put(item.identity, result);
        } else {
            // No icon could be loaded: the placeholder is shown instead, and not cached.
            result = loader.lastResult;
        }
        IconLoader.ResultCallback callback;
        // Read only now, as a newer request may have replaced the callback meanwhile.
        synchronized (loader.pendingCallbacks) {
            callback = loader.pendingCallbacks.remove(item.identity);
        }
        if (callback != null) {
            // Runs on the pool thread. Because the callback was removed above, it receives at most
            // one result.
            callback.onResult(item.identity, result);
        }
    }
}
