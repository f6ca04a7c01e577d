/*
 * Draws one launcher cell: an icon with an optional filled circle behind it, a text label and, in
 * advanced mode, an outline. bindShortcut asks Registry.iconLoader for the icon, passing this view
 * as the callback, and applies any result it gets back at once. A later onResult is re-posted to
 * Andromeda.mainHandler and applied only if the same identity is still bound. The icon is held
 * through a WeakReference, and onDraw requests it again once it has been collected.
 */
package codes.mana.celeste;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public class ShortcutIconView extends View implements IconLoader.ResultCallback {
    public static final IconLoader.MemoryCache ICON_CACHE = IconLoader.getInstance().memoryCache;

    // Dynamic view elements
    public LauncherItem shortcut;
    /**
     * Weak, so this view never keeps a rendered icon alive by itself; null means no icon is bound.
     */
    public WeakReference<IconRenderer.IconResult> iconRef;

    public final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final TextPaint labelPaint = new TextPaint(
            Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    public final Path clipPath = new Path();
    public final Rect iconBounds = new Rect();
    public final Paint grayscalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public String label;
    /**
     * Null whenever labels are hidden or no label is bound; setLabel rebuilds it on each bind.
     */
    public StaticLayout labelLayout;

    public ShortcutIconView(Context context) {
        super(context);

        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Saturation 0 makes the filter grayscale; onDraw uses it for hidden shortcuts.
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        grayscalePaint.setColorFilter(new ColorMatrixColorFilter(cm));
    }

    private void setIcon(IconRenderer.IconResult value) {
        if (value != null) {
            // A new WeakReference is made only when the referent changes, so rebinding to the same
            // result allocates nothing.
            if (iconRef == null || iconRef.get() != value) {
                iconRef = new WeakReference<>(value);
            }
        } else {
            iconRef = null;
        }
    }

    private void setLabel(String value) {
        this.label = value;
        // Builds a layout only while labels are shown; otherwise labelLayout is cleared and onDraw
        // skips the label.
        if (value != null && Prefs.instance.showLabels()) {
            ConfigHelper config = ConfigHelper.current();
            Prefs prefs = Prefs.instance;
            // The colour comes from an integer preference, default white; the text size comes from
            // the current profile.
            labelPaint.setColor(prefs.getInt(R.string.f881e3a1635340049093, Color.WHITE));
            labelPaint.setTextSize(config.labelTextSize);

            // @formatter:off
            Layout.Alignment align = Layout.Alignment.ALIGN_CENTER;
            String source = label;
            TextPaint paint = labelPaint;
            int width = config.workspaceWidth;
            // A boolean preference, default false, allows a second line; otherwise the label gets
            // one.
            int maxLines = (prefs.getBoolean(R.string.c444a388442545d28913, false)
                    ? 2 : 1);

            // StaticLayout.Builder ellipsizes text wider than workspaceWidth at the end of its
            // last allowed line; CompatLayout gets the same source, paint, width, alignment and
            // line limit.
            if (Logger.useStaticLayoutBuilder) {
                labelLayout = StaticLayout.Builder.obtain(source, 0, source.length(), paint, width)
                        .setAlignment(align)
                        .setLineSpacing(0, 1f)
                        .setIncludePad(false)
                        .setEllipsize(TextUtils.TruncateAt.END)
                        .setEllipsizedWidth(width)
                        .setMaxLines(maxLines)
                        .build();
            } else {
                labelLayout = new CompatLayout(source, paint, width, align, maxLines);
            }
            // @formatter:on
        } else {
            labelLayout = null;
        }
    }

    @Override
    public void onResult(LauncherItem.Identity identity, IconLoader.IconResult response) {
        // Returns early for results meant for an item this view no longer shows, such as after the
        // view was rebound to another item.
        if (shortcut == null || !shortcut.identity.equals(identity)) {
            return;
        }

        // The check repeats on the main thread because the view may be rebound or unbound between
        // posting and running. A loaded label is copied into the shortcut and the view only when
        // the shortcut has no name of its own.
        Runnable task = () -> {
            if (shortcut != null && shortcut.identity.equals(identity)) {
                setIcon(response.bitmap);
                if (!shortcut.isNamed()) {
                    shortcut.setLabel(response.label);
                    setLabel(response.label);
                }
                invalidate();
            }

        };
        Andromeda.mainHandler.post(task);
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    public void bindShortcut(LauncherItem shortcut) {
        this.shortcut = shortcut;
        IconLoader.IconResult res =
                Registry.iconLoader.request(shortcut, this);
        // A non-null result applies at once; otherwise the icon arrives later through onResult.
        if (res != null) {
            setIcon(res.bitmap);
        }
        setLabel(shortcut.label);
    }

    /**
     * Removes the references to the icon entry and the bound shortcut.
     */
    public void unbindShortcut() {
        // Clears the icon and label before dropping the shortcut, so a late onResult finds
        // shortcut null and is ignored.
        setIcon(null);
        setLabel(null);
        shortcut = null;
    }

    public LauncherItem getShortcut() {
        return shortcut;
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        ConfigHelper config = ConfigHelper.current();

        boolean drawBackground;

        // Without a reference the cell is cleared to transparent; a collected entry triggers a new
        // request, and no icon is drawn in that frame.
        if (iconRef != null) {
            IconRenderer.IconResult entry = iconRef.get();
            if (entry == null) {
                // The icon entry was collected, request it again
                Registry.iconLoader.request(shortcut, this);
            } else if (entry.bitmap == null) {
                // Clear the cell so no stale icon stays visible
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            } else {
                Paint elementPaint = null;

                // Circular icons, like the blank placeholder, never get a background; outside advanced
                // mode the others always do.
                drawBackground = !entry.isCircular
                        && (!Prefs.instance.isAdvanced()
                        || Prefs.instance.getBoolean(
                        R.string.e7792235909f455f9675, true));

                // Draw the icon background, if needed
                if (drawBackground) {
                    backgroundPaint.setColor(
                            Prefs.instance.getInt(R.string.e2924f59591046a99265, Color.WHITE)
                    );
                    backgroundPaint.setStyle(Paint.Style.FILL);

                    canvas.drawCircle(
                            config.iconSize / 2f,
                            config.iconSize / 2f,
                            config.iconSize / 2f,
                            backgroundPaint);
                }

                // The icon fills a square of cellWidth with equal padding on all sides: cellWidth
                // 120 and iconSize 96 give pad 12 and bounds 12..108 on both axes, in the top
                // square of the cell.
                int pad = (config.cellWidth - config.iconSize) / 2;
                iconBounds.set(
                        pad,
                        pad,
                        config.cellWidth - pad,
                        config.cellWidth - pad);

                // Hidden shortcuts draw through the grayscale filter; all others use a null paint.
                if (shortcut.isHidden()) {
                    elementPaint = grayscalePaint;
                }

                canvas.drawBitmap(entry.bitmap, null, iconBounds, elementPaint);
            }
        } else {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        // Draw the label
        if (label != null && Prefs.instance.showLabels() && labelLayout != null) {
            canvas.save();
            // The label is shifted by iconPadding horizontally and by labelOffset vertically from
            // the cell's top-left corner.
            canvas.translate(config.iconPadding, config.labelOffset);
            labelLayout.draw(canvas);
            canvas.restore();
        }

        // Draw the outline of the cell, if enabled in advanced mode
        if (Prefs.instance.isAdvanced()
                ? Prefs.instance.getBoolean(R.string.a5457d77496445898714, true)
                : false) {
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(Color.BLACK);
            borderPaint.setStrokeWidth(1);
            // The outline draws the cell rectangle, a line at y = cellWidth at the bottom of the
            // icon square, and a circle just inside the icon edge: cellWidth 120 and iconSize 96
            // give centre (60, 60) and radius 47.
            canvas.drawRect(0, 0, config.cellWidth, config.cellHeight, borderPaint);
            canvas.drawLine(0, config.cellWidth, config.cellWidth, config.cellWidth, borderPaint);

            canvas.drawCircle(
                    config.cellWidth / 2f,
                    config.cellWidth / 2f,
                    config.iconSize / 2f - 1,
                    borderPaint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores both measure specs: every cell takes cellWidth by cellHeight from the current
        // profile.
        setMeasuredDimension(
                ConfigHelper.current().cellWidth,
                ConfigHelper.current().cellHeight);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }
}
