/*
 * Shows a right-to-left grid of launcher items in a ShortcutRecyclerView, with a search field that
 * filters them. onCreate wires the layout manager, adapter and SearchController, then registers
 * listeners for device-profile and icon refreshes. Both listeners go through refreshOnUiThread,
 * which re-attaches the adapter at once when the activity is resumed or otherwise leaves
 * pendingRefresh for onResume. A query reaching onSearch is stored and passed with allApps to
 * SearchCallback.doFilter, which pushes the matches into the grid. onResume and onPause set and
 * clear this activity as the IconPackManager listener, each under that manager's lock.
 */
package codes.mana.celeste;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class Rose extends AppCompatActivity implements IconPackManager.Listener, SearchController.Host {
    public static final int DEFAULT_FLAGS = 0;

    /**
     * Set when a refresh arrives while the activity is not resumed; onResume consumes it with
     * getAndSet(false), so several missed refreshes collapse into one.
     */
    public final AtomicBoolean pendingRefresh = new AtomicBoolean(false);
    /**
     * Starts as the shared immutable empty list, so filtering before it is replaced yields an
     * empty grid.
     */
    public List<LauncherItem> allApps = Collections.emptyList();
    public ShortcutRecyclerView recyclerView;
    public SB searchContainer;
    public SearchController searchController;
    /**
     * True exactly while the last query given to onSearch is non-empty; onBackPressed and onResume
     * treat it, or focus on the search field, as the cue to reset the search.
     */
    public boolean searchActive = false;
    public String searchQuery = "";

    /**
     * Refresh the activity content on the UI thread.
     * If the activity is resumed, the refresh is posted to the UI thread right away.
     * Otherwise, the refresh is marked as pending and executed when the activity is resumed.
     */
    public static void refreshOnUiThread(Rose activity) {
        // RESUMED is checked rather than STARTED, so a visible but paused activity also defers,
        // and the deferred refresh runs in onResume.
        if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            activity.runOnUiThread(activity::refreshRecyclerView);
        } else {
            activity.pendingRefresh.set(true);
        }
    }

    // Holds the exit toast and the time of the last back press
    public class BackPressHandler {
        public Toast exitToast;
        public long lastBackPressTime;
    }

    /**
     * Created once in onCreate; lastBackPressTime starts at 0, so the first timed press in
     * advanced mode always shows the toast rather than exiting.
     */
    public BackPressHandler backPressHandler;

    /**
     * Typed as the interface, so filterApps casts it back to SearchCallback to reach doFilter.
     */
    public final SearchController.Listener searchCallback = new SearchCallback();

    /**
     * Fires on device-profile changes; the refresh rebinds every cell, so the cells read the new
     * ConfigHelper values.
     */
    public final ConfigHelper.DeviceProfileChangeListener deviceProfileChangeListener = new ConfigHelper.DeviceProfileChangeListener() {
        @Override
        public void onDeviceProfileChanged(ConfigHelper config) {
            Rose.refreshOnUiThread(Rose.this);
        }
    };


    public final IconLoader.Reusable iconRefreshListener = new IconLoader.Reusable() {
        @Override
        public void onEvent(Object event) {
            // The icons were refreshed: cells bound meanwhile hold no icon and ask again.
            Rose.refreshOnUiThread(Rose.this);
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Prefs prefs = Prefs.instance;
        // The flag defaults to true, so a missing preference counts as a first launch.
        if (prefs.getBoolean(R.string.p_key_very_first_launch, true)) {
            // Very first launch: start Maria and close this activity
            startActivity(new Intent(this, Maria.class));
            finish();
        }

        ConfigHelper config = ConfigHelper.current();
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // The measured width is stored in the static ConfigHelper.screenWidth before the
        // comparison; a profile computed for another width, e.g. 1080 against a measured 1440, is
        // recomputed so cell sizes match this display.
        int screenWidth = ConfigHelper.screenWidth = metrics.widthPixels;
        // Recompute the configuration when the screen width has changed
        if (config.widthPx != screenWidth) {
            ConfigHelper.recompute();
        }

        // Applies only in advanced mode with Logger.strictMode set: every thread-policy violation
        // and any non-SDK API use is logged rather than crashing.
        if (prefs.isAdvanced() && Logger.strictMode) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectNonSdkApiUsage()
                    .penaltyLog()
                    .build());
        }

        backPressHandler = new BackPressHandler();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.rose);

        recyclerView = findViewById(R.id.all_applications_recycler_view);
        // setHasFixedSize tells RecyclerView that item changes do not alter its own size, and the
        // grid is mirrored to run right to left.
        recyclerView.setHasFixedSize(true);
        ShortcutRecyclerView.GalaxyLayoutManager layoutManager =
                new ShortcutRecyclerView.GalaxyLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        RecyclerView.Adapter<ShortcutRecyclerView.ShortcutViewHolder> adapter =
                new ShortcutRecyclerView.ShortcutAdapter();
        adapter.setHasStableIds(false);
        recyclerView.setAdapter(adapter);

        // The controller gets the search field as its bar and acts as its text, editor-action,
        // back-key and focus listener; host links it back to this activity.
        searchController = new SearchController();
        searchContainer = findViewById(R.id.search_container_all_apps);
        searchController.searchBar = searchContainer;
        searchContainer.addTextChangedListener(searchController);
        searchController.searchBar.setOnEditorActionListener(searchController);
        searchController.searchBar.setOnBackKeyListener(searchController);
        searchController.searchBar.setOnFocusChangeListener(searchController);
        searchController.host = this;

        // Registered here and unregistered in onDestroy in reverse order, so these static
        // registries stop calling this activity once it is destroyed.
        ConfigHelper.listeners.register(deviceProfileChangeListener);
        IconLoader.listenerPool.register(iconRefreshListener);
    }

    @Override
    public void onDestroy() {
        IconLoader.listenerPool.unregister(iconRefreshListener);
        ConfigHelper.listeners.unregister(deviceProfileChangeListener);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Scrolls the grid to its first position only when the new intent lacks
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT and the p_key_home_button_goes_to_home preference,
        // default true, is on.
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                != Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                && Prefs.instance.getBoolean(
                R.string.p_key_home_button_goes_to_home, true)) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onBackPressed() {
        // First priority: an active search or a focused search field is reset, focus moves to the
        // grid, and the press is consumed.
        if (searchActive || searchContainer.hasFocus()) {
            searchController.reset();
            searchContainer.clearFocus();
            recyclerView.requestFocus();
            return;
        }


        // Otherwise, check if "Search on back button" option is enabled
        Prefs prefs = Prefs.instance;
        // With this preference on (default true), the press focuses the search field and asks for
        // the soft keyboard; the method returns either way, so the advanced-mode exit below runs
        // only when the preference is off.
        if (prefs.getBoolean(R.string.p_key_back_button_toggles_search, true)) {
            if (!searchActive) {
                searchContainer.requestFocusFromTouch();
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchContainer, InputMethodManager.SHOW_IMPLICIT);
            }
            return;
        }

        // In advanced mode, exiting needs a second back press within two seconds
        if (prefs.isAdvanced()) {
            BackPressHandler handler = backPressHandler;
            // Without window focus, or with fragments on the back stack, the press goes straight
            // to the default handling.
            if (Rose.this.hasWindowFocus()
                    && Rose.this.getSupportFragmentManager().getBackStackEntryCount() == 0) {
                // Exiting needs two presses less than 2000 ms apart: presses at 1000 and 2500 ms
                // exit, while presses at 1000 and 3500 ms show the toast again and restart the
                // window. The toast is created once and reused.
                if (System.currentTimeMillis() - handler.lastBackPressTime < 2000) {
                    super.onBackPressed();
                    handler.exitToast.cancel();
                } else {
                    if (handler.exitToast == null) {
                        handler.exitToast = Toast.makeText(
                                Rose.this,
                                "Press the back key again to exit",
                                Toast.LENGTH_SHORT);
                    }
                    handler.exitToast.show();
                    handler.lastBackPressTime = System.currentTimeMillis();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onPause() {
        IconPackManager iconPackManager = Registry.iconPackManager;
        // Clears the listener only if it is still this activity, so a listener set by another
        // instance is kept; this is the same lock onResume takes.
        synchronized (iconPackManager) {
            if (iconPackManager.listener == this) {
                iconPackManager.listener = null;
            }
        }
        // Queued on Andromeda.workerHandler rather than run inline during the pause.
        Andromeda.workerHandler.post(Andromeda.instance::flushTasks);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A search left open when the activity paused is dropped on return.
        if (searchActive || searchContainer.hasFocus()) {
            searchController.reset();
            searchContainer.clearFocus();
            recyclerView.requestFocus();
        }


        // Runs a refresh deferred by refreshOnUiThread once, clearing the flag atomically so a
        // concurrent set is not lost.
        if (recyclerView != null && pendingRefresh.getAndSet(false)) {
            refreshRecyclerView();
        }

        IconPackManager iconPackManager = Registry.iconPackManager;
        // Setting the listener and notifying it under one lock keeps onPause from clearing it
        // between the two steps.
        synchronized (iconPackManager) {
            iconPackManager.listener = this;
            iconPackManager.notifyListener();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    /**
     * Attaches the current adapter again so that all items are laid out anew.
     */
    public final void refreshRecyclerView() {
        ShortcutRecyclerView rv = recyclerView;
        if (rv != null) {
            ShortcutRecyclerView.ShortcutAdapter adapter = rv.getAdapter();
            // Passing the same adapter with removeAndRecycleExistingViews set to true makes
            // RecyclerView recycle every attached view and bind the items again.
            rv.swapAdapter(adapter, true);
        }
    }

    /**
     * Filters the apps by the current search query.
     */
    public final void filterApps() {
        ((SearchCallback) searchCallback).doFilter(allApps, searchQuery, recyclerView);
    }

    /**
     * The search is active while the query is not empty.
     */
    @Override
    public void onSearch(String query) {
        // An empty query makes searchActive false, and because "" is contained in every label,
        // doFilter then shows all of allApps.
        searchQuery = query;
        searchActive = !query.isEmpty();
        filterApps();
    }

    public static class SearchCallback implements SearchController.Listener {
        /**
         * Builds a new list on each call, so allApps itself is never reordered.
         */
        public void doFilter(List<LauncherItem> items, String query, ShortcutRecyclerView recyclerView) {
            List<LauncherItem> filteredApps = new ArrayList<>();
            // Strip diacritics and compare case-insensitively
            String normalizedQuery = Normalizer.normalize(query, Normalizer.Form.NFD)
                    .replaceAll("\\p{M}", "").toLowerCase();
            // Labels are normalized the same way as the query: NFD splits accented letters into a
            // base letter plus a combining mark, \p{M} drops the marks, and the result is
            // lowercased. So the query "É" becomes "e" and matches the label "Café" through
            // "cafe".
            for (LauncherItem item : items) {
                String normalizedLabel = Normalizer.normalize(item.label, Normalizer.Form.NFD)
                        .replaceAll("\\p{M}", "").toLowerCase();
                if (normalizedLabel.contains(normalizedQuery)) {
                    filteredApps.add(item);
                }
            }
            // Matches are ordered by LauncherItem.reverseDisplayOrder before they replace the
            // grid's shortcuts, and the grid then scrolls back to its first position.
            Collections.sort(filteredApps, LauncherItem.reverseDisplayOrder);
            recyclerView.setShortcuts(filteredApps);
            recyclerView.smoothScrollToPosition(0);
        }
    }
}
