package codes.mana.celeste;

import android.content.ComponentName;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Where the icon drawables come from: the apps themselves, or an installed icon pack.
 */
public final class IconIntents {

    /**
     * The intent actions icon packs answer to, used to find the installed packs.
     */
    public static final String[] ACTIONS = {
            "org.adw.launcher.THEMES",
            "com.gau.go.launcherex.theme",
            "com.novalauncher.THEME",
            "com.anddoes.launcher.THEME",
            "com.teslacoilsw.launcher.THEME",
    };

    /**
     * Supplies the drawables of activity icons.
     */
    public interface Processor {
        /**
         * @return The drawable this source has for the component, or {@code null} to use the
         * activity's own icon
         */
        Drawable findIcon(ComponentName componentName);

        /**
         * Fits an activity's own icon to this source.
         */
        Drawable adapt(Drawable drawable, int iconSize);
    }

    /**
     * A processor that is prepared on the worker thread before it is used.
     */
    public interface Strategy extends Processor {
        /**
         * Called before findIcon or adapt. It may read another package's resources and parse XML,
         * so it belongs off the main thread.
         */
        void init();
    }

    /**
     * No icon pack: every app keeps its own icon.
     */
    public static class DefaultStrategy implements Strategy {
        @Override
        public void init() {
        }

        @Override
        public Drawable findIcon(ComponentName componentName) {
            return null;
        }

        @Override
        public Drawable adapt(Drawable drawable, int iconSize) {
            return drawable;
        }
    }

    /**
     * An icon pack: its res/xml/appfilter.xml maps {@code ComponentInfo{package/class}} to the
     * name of one of its drawables. Apps it does not list keep their own icon, styled with the
     * back, mask, overlay and scale that it gives.
     */
    public static class PackStrategy extends DefaultStrategy {
        public final String packageName;
        /**
         * Written by init on the worker thread and read from other threads, hence volatile. Each
         * of these fields is replaced whole, never changed in place.
         */
        public volatile Resources resources;
        public volatile Map<ComponentName, String> drawables = new HashMap<>();
        /**
         * The drawable names of the iconback, iconmask and iconupon layers, or null.
         */
        public volatile String back, mask, upon;
        public volatile float scale = 1f;

        public PackStrategy(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public void init() {
            // Filled locally and published at the end, so readers never see a half-filled map.
            Map<ComponentName, String> map = new HashMap<>();
            try {
                Resources res = Andromeda.instance.getPackageManager().getResourcesForApplication(packageName);
                // This is 0 when the pack has no appfilter. getXml then throws, and the catch
                // leaves the pack's drawables unused.
                int id = res.getIdentifier("appfilter", "xml", packageName);
                XmlPullParser parser = res.getXml(id);
                for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                    // Only item start tags carry a mapping. Every other event yields null here and
                    // skips the put.
                    String component = type == XmlPullParser.START_TAG && "item".equals(parser.getName())
                            ? parser.getAttributeValue(null, "component") : null;
                    String drawable = component != null ? parser.getAttributeValue(null, "drawable") : null;
                    // ComponentInfo{package/class}
                    if (drawable != null && component.startsWith("ComponentInfo{") && component.endsWith("}")) {
                        // 14 is the length of "ComponentInfo{". For example,
                        // "ComponentInfo{com.a/com.a.Main}" leaves "com.a/com.a.Main". Text
                        // without a slash gives null.
                        ComponentName componentName = ComponentName.unflattenFromString(
                                component.substring(14, component.length() - 1));
                        if (componentName != null) {
                            // A later item for the same component replaces the earlier one.
                            map.put(componentName, drawable);
                        }
                    }
                    // Any other event gives an empty tag, so the equals checks below need no null
                    // test.
                    String tag = type == XmlPullParser.START_TAG ? parser.getName() : "";
                    if (tag.equals("iconback")) {
                        back = parser.getAttributeValue(null, "img1");
                    } else if (tag.equals("iconmask")) {
                        mask = parser.getAttributeValue(null, "img1");
                    } else if (tag.equals("iconupon")) {
                        upon = parser.getAttributeValue(null, "img1");
                    } else if (tag.equals("scale")) {
                        // A missing or malformed factor throws. The catch then leaves resources
                        // unset, so drawable() finds nothing.
                        scale = Float.parseFloat(parser.getAttributeValue(null, "factor"));
                    }
                }
                // Set only after the whole file has parsed; until then drawable() returns null for
                // every name.
                resources = res;
            } catch (Exception e) {
                // A missing pack or appfilter leaves every app with its own icon.
                Logger.log(e);
            }
            // Assigned even after a failure, and always as a whole map, never one still being
            // filled.
            drawables = map;
        }

        @Override
        public Drawable findIcon(ComponentName componentName) {
            return drawable(drawables.get(componentName));
        }

        /**
         * @return the pack's drawable of that name, or null
         */
        public Drawable drawable(String name) {
            // Read once, so the null check and getIdentifier see the same value even if init
            // assigns it meanwhile.
            Resources res = resources;
            // getIdentifier gives 0 for an unknown name, which is treated as no drawable.
            int id = name == null || res == null ? 0 : res.getIdentifier(name, "drawable", packageName);
            return id == 0 ? null : res.getDrawable(id, null);
        }

        /**
         * Draws the back, the icon scaled and centred, cuts the mask out of them and puts the
         * overlay on top; what the pack does not give is skipped.
         */
        @Override
        public Drawable adapt(Drawable drawable, int iconSize) {
            Drawable back = drawable(this.back), mask = drawable(this.mask), upon = drawable(this.upon);
            // With nothing to style, the icon is returned as it is, and no bitmap is made.
            if (back == null && mask == null && upon == null && scale == 1f) {
                return drawable;
            }
            Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            if (back != null) {
                back.setBounds(0, 0, iconSize, iconSize);
                back.draw(canvas);
            }
            // Example: iconSize 192 and scale 0.75 give an inset of 24, so the icon spans 24 to
            // 168. A scale above 1 gives a negative inset, and the edges are clipped.
            int inset = Math.round(iconSize * (1 - scale) / 2);
            // This changes the bounds of the caller's drawable.
            drawable.setBounds(inset, inset, iconSize - inset, iconSize - inset);
            drawable.draw(canvas);
            if (mask != null) {
                Paint cut = new Paint();
                cut.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                // DST_OUT on the layer: opaque parts of the mask erase what is already drawn, and
                // transparent parts keep it.
                canvas.saveLayer(null, cut);
                mask.setBounds(0, 0, iconSize, iconSize);
                mask.draw(canvas);
                canvas.restore();
            }
            // Drawn after the cut, so the overlay itself is not masked.
            if (upon != null) {
                upon.setBounds(0, 0, iconSize, iconSize);
                upon.draw(canvas);
            }
            // Passing the resources gives the bitmap the display density.
            return new BitmapDrawable(Andromeda.instance.getResources(), bitmap);
        }
    }
}
