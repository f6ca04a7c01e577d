package codes.mana.celeste;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

/**
 * Computes the grid, icon and label dimensions from the display metrics and the preferences.
 */
public final class ConfigHelper
{

    /**
     * A positive value replaces the display width in every calculation. Zero or less, -1 by
     * default, falls back to metrics.widthPixels.
     */
    public static int screenWidth = -1;

    /* -------------------------------- Members --------------------------------- */

    public static final Logger.Listeners<DeviceProfileChangeListener> listeners = new Logger.Listeners<>();
    public static ConfigHelper instance;

    public int iconSize;
    public final int iconDpi;

    public final int shadowRadius;
    public final int shadowBlur;

    public final String iconPackPackageName;
    public final boolean isDefault;
    public final int shortcutsPerRow;
    public final int largeIconDensity;
    public final float textSizeSmall;
    public final float textSizeLarge;

    public int cellWidth;
    public int cellHeight;
    public int leftPadding;
    public int rightPadding;
    public final int minPadding;
    public final int maxWidth;

    public final int cellSpacingH;
    public final int cellSpacingV;
    public final int widthPx;

    public int iconPadding;
    public final int iconSizeBase;
    public int workspaceWidth;
    public int labelSpacing;

    public int topMargin;
    public float labelTextSize;
    public int labelHeight;
    public int labelOffset;

    public int badgeMargin;
    public int badgeSize;

    /* -------------------------------- Accessing --------------------------------- */

    /**
     * Get an already created instance of this singleton class.
     *
     * @return The instance, or {@code null} if none exists
     */
    public static synchronized ConfigHelper getInstance()
    {
        return instance;
    }

    /**
     * Same as {@link #getInstance()}; the application creates the instance when it starts.
     *
     * @return The instance
     */
    public static ConfigHelper current()
    {
        return getInstance();
    }

    /**
     * Creates a new instance of this singleton class based on the current device profile, replacing the
     * previously created one if it exists.
     *
     * @return The created instance
     */
    public static synchronized ConfigHelper createInstance()
    {

        // Metrics are read when this runs, so a rotation or resize needs a new instance.
        Context context = Andromeda.instance;
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        instance = new ConfigHelper(metrics, activityManager);
        return instance;
    }

    /* -------------------------------- Constructors --------------------------------- */

    public ConfigHelper(DisplayMetrics metrics, ActivityManager activityManager)
    {
        textSizeSmall = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, Andromeda.instance.getResources().getDisplayMetrics());
        textSizeLarge = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, Andromeda.instance.getResources().getDisplayMetrics());

        Prefs prefs = Prefs.instance;
        String iconPackKey = prefs.getKey(R.string.p_key_icon_pack_package_name);
        iconPackPackageName = prefs.sharedPreferences.getString(iconPackKey, "");
        isDefault = true;

        shortcutsPerRow = prefs.getInt(R.string.p_key_n_shortcuts_per_row, 3);

        this.largeIconDensity = activityManager.getLauncherLargeIconDensity();

        this.widthPx = ConfigHelper.screenWidth > 0 ? ConfigHelper.screenWidth : metrics.widthPixels;

        // The preference is a percentage of widthPx. For example, 5 on a 1080 px display gives 54
        // px.
        this.leftPadding = (int) (prefs.getInt(R.string.c45788c11846414c8986, prefs.getInteger(R.integer.p_window_x_padding_default)) / 100f * widthPx);
        this.rightPadding = (int) (prefs.getInt(R.string.c45788c11846414c8986, prefs.getInteger(R.integer.p_window_x_padding_default)) / 100f * widthPx);
        maxWidth = (int) (widthPx * 1f);
        minPadding = (int) (widthPx * 0.05f); // 5%

        int cellGap = prefs.getInteger(R.integer.p_cell_spacing_default);
        int maxValue = prefs.getInteger(R.integer.p_cell_spacing_max);
        int minValue = prefs.getInteger(R.integer.p_cell_spacing_min);

        boolean gapPreference = prefs.isFeatureUnlocked() ? prefs.getBoolean(R.string.a0821536240642899cc8, false) : false;
        float gapMultiplier = gapPreference ? 1.2f : 0.6f;

        // The stored gap is clamped to the resource min and max, so an out-of-range preference
        // can't push the spacing past those limits.
        int gap = Math.min(maxValue, Math.max(minValue, prefs.getInt(R.string.b5f49779145a45598910, cellGap)));

        float spacingFactor = 0.1547005f;
        float zoom = 0.0f;

        // Spacing factor grows with positive gaps and shrinks with negative ones
        if(gap != 0)
        {
            // A gap of zero keeps the base factor. A positive gap scales it up, the minimum gap
            // removes it, and other negative gaps divide it by (1 - gap). For example, gap 2 with
            // multiplier 0.6 gives spacingFactor = 0.1547005 * 2.2 ≈ 0.340.
            if(gap > 0)
            {
                spacingFactor = 0.1547005f * (gapMultiplier * gap + 1.0f);
            }
            else if(gap == minValue)
            {
                spacingFactor = 0;
            }
            else
            {
                spacingFactor = 0.1547005f / (-gap + 1);
            }
        }

        // A positive value is only taken while the gap preference is off
        float candidateZoom = 0.8660254f * spacingFactor - 0.1339746f;
        // With the base factor the candidate is about 0. A rejected candidate leaves zoom at 0, and
        // zoom may come out negative.
        if(!(candidateZoom > 0.0f) || (prefs.isFeatureUnlocked() ? !prefs.getBoolean(R.string.a0821536240642899cc8, false) : true))
        {
            zoom = candidateZoom;
        }

        int desiredColumnCount = prefs.getInt(R.string.p_key_n_shortcuts_per_row, 3);

        float desiredWidth = widthPx - leftPadding - rightPadding;
        int halfCellCount = desiredColumnCount * 2;
        // For example, 3 columns with zoom 0 give 5 units, so 1000 px of usable width makes
        // cellWidth 200.
        float widthUnits = (halfCellCount - 2) * zoom + (halfCellCount - 1);

        this.cellWidth = (int) (desiredWidth / widthUnits);

        // Caps the cell at Logger.maxIconSize and splits the leftover width equally between both
        // paddings, centring the grid.
        if(this.cellWidth > Logger.maxIconSize)
        {
            this.cellWidth = Logger.maxIconSize;
            this.leftPadding = rightPadding = (widthPx - (int) (widthUnits * Logger.maxIconSize)) / 2;
        }


        this.cellHeight = this.cellWidth;

        // Both spacings scale with the square cell and are taken before the label block is added
        // to cellHeight.
        this.cellSpacingH = (int) (zoom * cellHeight);
        this.cellSpacingV = (int) (spacingFactor * cellHeight);

        boolean showLabels = prefs.showLabels();
        int labelLines = prefs.getBoolean(R.string.c444a388442545d28913, false) ? 2 : 1;

        this.iconSize = Math.min(cellWidth, Logger.maxIconSize);
        this.iconPadding = (int) (cellWidth * 0.05f);
        this.labelSpacing = (int) Logger.dpToPx(3f);
        this.workspaceWidth = cellWidth - 2 * iconPadding;
        this.topMargin = iconPadding;
        this.labelOffset = 0;
        this.labelHeight = 0;
        // Text scales with the icon relative to 192 px, capped at the large size. The preference
        // is then divided by 10, so 10 leaves the size unchanged.
        float textScale = this.iconSize / 192.0f;

        float mult = prefs.getInt(R.string.ff711583581046f09370, prefs.getInteger(R.integer.p_labels_text_scale_default)) / 10f;
        this.labelTextSize = Math.min(textSizeLarge, textScale * textSizeSmall) * mult;

        if(showLabels)
        {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setTextSize(labelTextSize);
            p.setStyle(Paint.Style.FILL);
            Paint.FontMetrics fm = p.getFontMetrics();
            // Height is the line count times (bottom - top + leading), rounded to the nearest
            // pixel. The label starts below the icon cell plus the spacing.
            this.labelHeight = (int) (labelLines * ((fm.bottom - fm.top) + fm.leading) + 0.5f);
            labelOffset = this.cellHeight + labelSpacing;
            this.cellHeight = labelHeight + labelSpacing + 0 + this.cellHeight;
        }

        iconSizeBase = 0 + this.iconSize;
        // The work-profile badge: a 192 px icon gets a 24 px margin and a 20 px badge.
        this.badgeMargin = this.iconSize / 8;
        this.badgeSize = this.iconSize * 5 / 48;

        float fAdaptiveIconSize = this.iconSize;
        // Icons larger than 200 px (scale above 1.25) get 640, all others 320.
        double iconScale = fAdaptiveIconSize / 160.0f;
        if(iconScale > 3.5)
        {
            iconDpi = 640;
        }
        else if(iconScale > 2.5)
        {
            iconDpi = 640;
        }
        else if(iconScale > 1.75)
        {
            iconDpi = 640;
        }
        else if(iconScale > 1.25)
        {
            iconDpi = 640;
        }
        else if(iconScale > 0.9)
        {
            iconDpi = 320;
        }
        else
        {
            iconDpi = 320;
        }

        // Blur is about 14.6% of the icon size, so a 192 px icon gives 28. The radius is capped at
        // 16 dp.
        this.shadowBlur = Math.round(fAdaptiveIconSize * 0.1464466f);
        float sixteenDp =
          TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 16, Resources.getSystem().getDisplayMetrics());
        this.shadowRadius = Math.min(shadowBlur, (int) sixteenDp);
    }

    /**
     * Recreates the instance and notifies the listeners
     */
    public static void refresh()
    {
        ConfigHelper cachedConfigHelper;
        // createInstance already locks. Dispatching outside the lock keeps listener code from
        // running while the class monitor is held.
        synchronized(ConfigHelper.class)
        {
            cachedConfigHelper = createInstance();
        }

        listeners.dispatch(cachedConfigHelper);
    }

    /**
     * Recomputes after a change of the device configuration.
     */
    public static void reset()
    {
        refresh();
    }

    /**
     * Recomputes after {@link #screenWidth} changed.
     */
    public static void recompute()
    {
        refresh();
    }

    /**
     * Recomputes after the settings were edited, so the home screen follows them.
     */
    public static void save()
    {
        refresh();
    }

    /* -------------------------------- Inner classes --------------------------------- */

    public interface DeviceProfileChangeListener extends Logger.Listener
    {
        /**
         * Called with the new instance after every refresh.
         */
        void onDeviceProfileChanged(ConfigHelper configHelper);

        @Override
        default void onEvent(Object event)
        {
            if(event instanceof ConfigHelper)
            {
                onDeviceProfileChanged((ConfigHelper) event);
            }
        }
    }
}
