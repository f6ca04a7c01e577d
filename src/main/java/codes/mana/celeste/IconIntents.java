package codes.mana.celeste;

import android.content.ComponentName;
import android.content.res.Resources;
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
     * name of one of its drawables. Apps it does not list keep their own icon.
     */
    public static class PackStrategy extends DefaultStrategy {
        public final String packageName;
        public volatile Resources resources;
        public volatile Map<ComponentName, String> drawables = new HashMap<>();

        public PackStrategy(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public void init() {
            Map<ComponentName, String> map = new HashMap<>();
            try {
                Resources res = Andromeda.instance.getPackageManager().getResourcesForApplication(packageName);
                int id = res.getIdentifier("appfilter", "xml", packageName);
                XmlPullParser parser = res.getXml(id);
                for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                    String component = type == XmlPullParser.START_TAG && "item".equals(parser.getName())
                            ? parser.getAttributeValue(null, "component") : null;
                    String drawable = component != null ? parser.getAttributeValue(null, "drawable") : null;
                    // ComponentInfo{package/class}
                    if (drawable != null && component.startsWith("ComponentInfo{") && component.endsWith("}")) {
                        ComponentName componentName = ComponentName.unflattenFromString(
                                component.substring(14, component.length() - 1));
                        if (componentName != null) {
                            map.put(componentName, drawable);
                        }
                    }
                }
                resources = res;
            } catch (Exception e) {
                // A missing pack or appfilter leaves every app with its own icon.
                Logger.log(e);
            }
            drawables = map;
        }

        @Override
        public Drawable findIcon(ComponentName componentName) {
            String name = drawables.get(componentName);
            Resources res = resources;
            int id = name == null || res == null ? 0 : res.getIdentifier(name, "drawable", packageName);
            return id == 0 ? null : res.getDrawable(id, null);
        }
    }
}
