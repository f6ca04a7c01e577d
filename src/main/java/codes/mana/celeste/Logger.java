package codes.mana.celeste;

import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Build;
import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Logging, debug switches, platform level gates and small shared helpers.
 */
public final class Logger {
    public static final String TAG = "Celeste";

    /**
     * Debug switches; all off in a normal build.
     */
    public static boolean debug = false;
    public static boolean enabled = false;
    public static boolean strictMode = false;

    /**
     * Largest icon cell in pixels.
     */
    public static int maxIconSize = 256;
    /**
     * Size of the icon renderer's scratch bitmap; must not be smaller than maxIconSize.
     */
    public static int iconSize = maxIconSize;

    public static final boolean isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    // Quiet mode of work profiles
    public static final boolean isModernSdk = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    // PackageInfo.getLongVersionCode
    public static final boolean isNewerSdk = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    // LauncherActivityInfo.getActivityInfo
    public static final boolean isNewestSdk = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    /**
     * Below API 23, labels use CompatLayout instead.
     */
    public static final boolean useStaticLayoutBuilder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    // The mipmap copy of the default app icon exists from API 15 on
    public static final boolean useDrawableAppIcon = Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;

    public static float dpToPx(float dp) {
        // Uses the system display metrics and does not round: density 2.75 turns 8 dp into 22 px.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static void log(Throwable throwable) {
        Log.w(TAG, throwable);
    }

    public static void logError(Throwable throwable) {
        // The message is empty; the throwable carries the detail and stack trace.
        Log.e(TAG, "", throwable);
    }

    /**
     * @return whether a and b differ by at most tolerance.
     */
    public static boolean withinTolerance(int a, int b, int tolerance) {
        // The bound is inclusive: 10 and 13 with tolerance 3 count as within.
        return Math.abs(a - b) <= tolerance;
    }

    /**
     * Greyed look for disabled views.
     */
    public static final class DisabledFilter {
        public static final ColorFilter filter;

        static {
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 keeps brightness and drops all colour.
            matrix.setSaturation(0f);
            filter = new ColorMatrixColorFilter(matrix);
        }
    }

    /**
     * Receives the events of a {@link Listeners} registry.
     */
    public interface Listener {
        /**
         * A default that does nothing, so a listener may ignore events.
         */
        default void onEvent(Object event) {}
    }

    /**
     * Thread-safe registry of listeners; a listener may unregister itself while an event is
     * dispatched.
     */
    public static class Listeners<T extends Listener> {
        /**
         * dispatch iterates over a snapshot. Unregistering during dispatch therefore throws
         * nothing, and a listener removed meanwhile still gets the current event.
         */
        public final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

        public void register(Listener listener) {
            // addIfAbsent keeps one listener from receiving each event twice.
            listeners.addIfAbsent(listener);
        }

        public void unregister(Listener listener) {
            listeners.remove(listener);
        }

        public void dispatch(Object event) {
            for (Listener listener : listeners) {
                listener.onEvent(event);
            }
        }
    }
}
