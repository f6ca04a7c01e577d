/*
 * Checks the icon pipeline from the home screen down to its parts. Apps are installed with Shape
 * drawables that paint an opaque disc straight into the canvas bitmap and can be held on a latch.
 * The tests check that icons render off the main thread, are cached and reload when the pack or
 * density changes. They also check that a pack's appfilter layers are applied, that circles are
 * told apart by scanning alpha, how icons are scaled to the circle, and which grid metrics
 * ConfigHelper derives from the settings. icon() polls the main looper while the loader's pool
 * works, and Fixtures.reset() clears up after each test.
 */
package codes.mana.celeste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Looper;
import android.os.UserHandle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.lang.reflect.Proxy;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Icons through the home screen, then the rules they rest on: circle detection, the scale / fit
 * rule and the grid metrics that follow the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class IconsTest {
    /**
     * Runs after every test so the next one starts from Fixtures' reset state.
     */
    @After
    public void close() {
        Fixtures.reset();
    }

    /**
     * An icon: an opaque disc inset in its bounds, the rest filled with {@code outside}. Legacy
     * graphics draw no pixels, so it writes them into its canvas's bitmap itself.
     */
    static class Shape extends VectorDrawable {
        /**
         * size is both intrinsic dimensions, inset the gap from the bounds' edge to the disc, and
         * outside the ARGB colour of every pixel beyond the disc.
         */
        final int size, inset, outside;
        /**
         * A count of zero lets draw pass at once; a test installs a count-one latch to hold draws
         * until it counts down.
         */
        CountDownLatch gate = new CountDownLatch(0);
        /**
         * Records the thread of the latest draw, and stays null for a drawable never drawn.
         */
        Thread drawnOn;

        Shape(int size, int inset, int outside) {
            this.size = size;
            this.inset = inset;
            this.outside = outside;
        }

        @Override
        public void draw(Canvas canvas) {
            drawnOn = Thread.currentThread();
            try {
                // await returns after five seconds even without a count-down, so a forgotten latch
                // only slows the draw.
                gate.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // The Robolectric canvas shadow keeps its bitmap in targetBitmap; the pixels are
            // written there directly.
            Bitmap target = ReflectionHelpers.getField(Shadow.extract(canvas), "targetBitmap");
            Rect b = getBounds();
            // For Shape(96, 8, ...) in bounds 0..96, r = 48 - 8 = 40, so the disc covers pixels 8
            // to 88 on each axis.
            float r = b.width() / 2f - inset;
            // Bounds can reach past the bitmap, e.g. -15..111 on a 96 px bitmap, so the loops are
            // clamped to it.
            for (int y = Math.max(0, b.top); y < Math.min(b.bottom, target.getHeight()); y++) {
                for (int x = Math.max(0, b.left); x < Math.min(b.right, target.getWidth()); x++) {
                    // Each pixel is tested at its centre, x + 0.5, against the exact centre of the
                    // bounds.
                    float dx = x + .5f - b.exactCenterX(), dy = y + .5f - b.exactCenterY();
                    target.setPixel(x, y, dx * dx + dy * dy <= r * r ? 0xff2060c0 : outside);
                }
            }
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }
    }

    static void install(String pkg, Drawable icon) {
        Fixtures.install(UserHandle.of(0), pkg, pkg);
        // The activity's icon resource, served by the package's own resources
        ShadowPackageManager pm = shadowOf(Fixtures.app().getPackageManager());
        // The icon id is set to 1 on the first activity; whatever id is asked for, the package's
        // Resources below return the given drawable.
        pm.getInternalMutablePackageInfo(pkg).activities[0].icon = 1;
        Resources res = Fixtures.app().getResources();
        // Registered per package name, so the icon is loaded through the package's own resources
        // as for a real app.
        ShadowPackageManager.resources.put(pkg, new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            @Override
            public Drawable getDrawableForDensity(int id, int density, Theme theme) {
                return icon;
            }
        });
    }

    static ShortcutIconView cell(Rose rose, String pkg) {
        for (int i = 0; i < rose.recyclerView.getChildCount(); i++) {
            ShortcutIconView view = (ShortcutIconView) rose.recyclerView.getChildAt(i);
            // Matches by package, since install() uses the package name as the label too.
            if (view.getShortcut().componentName.getPackageName().equals(pkg)) return view;
        }
        throw new AssertionError(pkg);
    }

    /** Runs what the loader's pool posts to the main thread until the cell shows its own icon. */
    static IconRenderer.IconResult icon(Rose rose, String pkg) throws InterruptedException {
        // Each round runs 20 ms of main-looper time, then sleeps 10 ms of real time so the pool
        // threads can progress; it gives up after 1000 rounds.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            WeakReference<IconRenderer.IconResult> icon = cell(rose, pkg).iconRef;
            // An icon equal to the loader's lastResult.bitmap does not count yet.
            if (icon != null && icon.get() != Registry.iconLoader.lastResult.bitmap) return icon.get();
            Thread.sleep(10);
        }
        throw new AssertionError("no icon for " + pkg);
    }

    static SharedPreferences prefs() {
        return Fixtures.app().getSharedPreferences("codes.celeste.launcher.sheena", 0);
    }

    @Test
    public void cellsLoadTheirIconsOffTheMainThreadAndRepeatsComeFromTheCache() throws Exception {
        // Same disc size, but the square one paints its outside opaque green.
        Shape round = new Shape(96, 8, 0), square = new Shape(96, 0, 0xff20c060);
        // One shared latch holds both draws.
        round.gate = square.gate = new CountDownLatch(1);
        install("com.example.round", round);
        install("com.example.square", square);
        // Skips the intro so Rose opens straight on the grid.
        prefs().edit().putBoolean(Fixtures.app().getString(R.string.p_key_very_first_launch), false).commit();
        Fixtures.restart();
        IconLoader loader = Registry.iconLoader;
        Rose rose = Fixtures.open(Rose.class).get();
        Fixtures.idle();

        // A cell holds no icon while the icons render on the loader's pool
        assertNull(cell(rose, "com.example.round").iconRef);
        // Releasing the shared latch lets both shapes draw.
        round.gate.countDown();
        IconRenderer.IconResult roundIcon = icon(rose, "com.example.round");
        IconRenderer.IconResult squareIcon = icon(rose, "com.example.square");
        // The draw ran on a thread other than the main one.
        assertNotSame(Looper.getMainLooper().getThread(), round.drawnOn);
        assertTrue(roundIcon.isCircular);
        assertFalse(squareIcon.isCircular);
        // The bitmap is the configured icon size, whatever the drawable's intrinsic size.
        assertEquals(ConfigHelper.current().iconSize, squareIcon.bitmap.getWidth());

        // A repeat is served from the memory cache, with no new load
        long tasks = loader.executor.threadPool.getTaskCount();
        LauncherItem item = cell(rose, "com.example.round").getShortcut();
        // The no-op callback is unused when the memory cache answers, and an unchanged task count
        // shows nothing was submitted to the pool.
        assertSame(roundIcon, loader.request(item, (id, r) -> {}).bitmap);
        assertEquals(tasks, loader.executor.threadPool.getTaskCount());

        // Another icon pack swaps the strategy and the cells load anew
        prefs().edit().putString(Fixtures.app().getString(R.string.p_key_icon_pack_package_name), "com.example.pack").commit();
        // save() and the idle after it apply the new pack setting to the loader.
        ConfigHelper.save();
        Fixtures.idle();
        assertEquals("com.example.pack", ((IconIntents.PackStrategy) loader.drawableProcessor).packageName);
        IconRenderer.IconResult reloaded = icon(rose, "com.example.round");
        assertNotSame(roundIcon, reloaded);
        // The reloaded result is the one now in the memory cache under the item's identity.
        assertSame(loader.memoryCache.cache.get(item.identity).bitmap, reloaded);
    }

    @Test
    public void aPackGivesTheAppsItListsItsIconsAndStylesTheOthers() throws Exception {
        // Two identical discs: one for the app the pack lists, one for an app it does not list.
        Shape listedOwn = new Shape(96, 8, 0), other = new Shape(96, 8, 0);
        install("com.example.listed", listedOwn);
        install("com.example.other", other);
        // The pack: an appfilter that lists one app and gives every layer, and its drawables
        String appfilter = "<resources><iconback img1=\"back\"/><iconmask img1=\"mask\"/>"
                + "<iconupon img1=\"upon\"/><scale factor=\"0.5\"/><item component="
                + "\"ComponentInfo{com.example.listed/com.example.listed.Main}\" drawable=\"listed\"/></resources>";
        // Identifiers are positions in names plus one, so "listed" is 2 and any unknown name gives
        // 0.
        List<String> names = Arrays.asList("appfilter", "listed", "back", "mask", "upon");
        // Slot 0 is null: id 1 is the appfilter, which is read as XML, not as a drawable.
        List<Shape> drawables = Arrays.asList(null, new Shape(96, 8, 0), new Shape(96, 0, 0xff808080),
                new Shape(96, 4, 0), new Shape(96, 2, 0));
        PackageInfo pack = new PackageInfo();
        pack.packageName = "com.example.pack";
        shadowOf(Fixtures.app().getPackageManager()).installPackage(pack);
        Resources res = Fixtures.app().getResources();
        ShadowPackageManager.resources.put(pack.packageName, new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                return names.indexOf(name) + 1;
            }

            @Override
            public XmlResourceParser getXml(int id) {
                try {
                    XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                    parser.setInput(new StringReader(appfilter));
                    // The proxy forwards each call to the XmlPullParser method of the same name
                    // and parameter types, so the parsed string serves as the appfilter whatever
                    // id is asked for.
                    return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {XmlResourceParser.class},
                            (proxy, method, args) -> XmlPullParser.class.getMethod(method.getName(), method.getParameterTypes()).invoke(parser, args));
                } catch (XmlPullParserException e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public Drawable getDrawable(int id, Theme theme) {
                // Ids are one-based here, so id 2 returns drawables[1], the listed app's pack
                // icon.
                return drawables.get(id - 1);
            }
        });
        // The pack is chosen before the restart, so the first load already uses it.
        prefs().edit().putBoolean(Fixtures.app().getString(R.string.p_key_very_first_launch), false)
                .putString(Fixtures.app().getString(R.string.p_key_icon_pack_package_name), pack.packageName).commit();
        Fixtures.restart();
        Rose rose = Fixtures.open(Rose.class).get();
        Fixtures.idle();
        icon(rose, "com.example.listed");
        icon(rose, "com.example.other");

        // The listed app shows the pack's icon, not its own
        assertNotNull(drawables.get(1).drawnOn);
        // The listed app's own drawable is never drawn at all.
        assertNull(listedOwn.drawnOn);
        // The other is drawn at half the size, centred on the back, then masked and covered
        int size = ConfigHelper.current().iconSize;
        // The back, mask and upon layers are all laid over the full icon.
        Rect full = new Rect(0, 0, size, size);
        for (Shape layer : drawables.subList(2, 5)) {
            assertNotNull(layer.drawnOn);
            assertEquals(full, layer.getBounds());
        }
        // A 0.5 scale leaves size / 2, centred with size / 4 on each side; at 96 px that would be
        // 24 to 72.
        assertEquals(new Rect(size / 4, size / 4, size - size / 4, size - size / 4), other.getBounds());
    }

    @Test
    public void aDenserScreenRendersTheIconsAgainAtTheNewSize() throws Exception {
        install("com.example.round", new Shape(96, 8, 0));
        prefs().edit().putBoolean(Fixtures.app().getString(R.string.p_key_very_first_launch), false).commit();
        Fixtures.restart();
        ActivityController<Rose> home = Fixtures.open(Rose.class);
        Fixtures.idle();
        // The width at the first density, kept to compare after the change.
        int before = icon(home.get(), "com.example.round").bitmap.getWidth();
        RuntimeEnvironment.setQualifiers("+xxhdpi");
        // As the system does: the app hears of it, the home screen is made anew
        Configuration config = Fixtures.app().getResources().getConfiguration();
        Fixtures.app().onConfigurationChanged(config);
        home.configurationChange(config).visible();
        Fixtures.idle();
        IconRenderer.IconResult icon = icon(home.get(), "com.example.round");
        // The new bitmap matches the icon size now configured and is wider than before.
        assertEquals(ConfigHelper.current().iconSize, icon.bitmap.getWidth());
        assertTrue(icon.bitmap.getWidth() > before);
    }

    @Test
    public void circlesAreToldBySymmetryAndFill() {
        // Shape(96, 48, 0) further down has r = 0, and no pixel centre lies exactly on the centre,
        // so nothing in it is visible and scan returns false.
        IconRenderer.AlphaScanner scanner = new IconRenderer().scanner;
        IconRenderer.AlphaScanner.ScanResult result = new IconRenderer.AlphaScanner.ScanResult();
        // The disc of radius 40 in 96 px bounds gives the bounds 8..88 on each axis.
        assertTrue(scanner.scan(new Shape(96, 8, 0), false, result));
        assertTrue(result.isCircular);
        assertEquals(new Rect(8, 8, 88, 88), result.bounds);
        // An opaque black outside fills the whole square, so the visible shape is no longer a
        // circle.
        assertTrue(scanner.scan(new Shape(96, 8, 0xff000000), false, result));
        assertFalse(result.isCircular);
        // A translucent backing counts, unless only opaque shapes are looked for
        Shape backed = new Shape(96, 8, 0x80000000);
        // The 0x80 alpha backing makes the whole square visible unless the last argument asks for
        // opaque shapes only.
        assertTrue(scanner.scan(backed, false, result));
        assertFalse(result.isCircular);
        assertTrue(scanner.scan(backed, true, result));
        assertTrue(result.isCircular);
        // Nothing visible
        assertFalse(scanner.scan(new Shape(96, 48, 0), false, result));
    }

    @Test
    public void roundIconsAreScaledToTheCircleAndOthersFitInsideIt() {
        // Each call below asks for a 96 px bitmap, the width the result is checked against.
        IconRenderer renderer = new IconRenderer();
        // The visible disc, 60 of 80 px, is scaled by 1.6 to fill the 96 px circle
        Shape round = new Shape(80, 10, 0);
        assertTrue(renderer.createIcon(round, 96, 160).isCircular);
        // The new bounds, -15 to 111, are 126 px wide and stay centred on 48, the bitmap's centre.
        assertEquals(new Rect(-15, -15, 111, 111), round.getBounds());
        // Anything else goes into the 67 px square inscribed in the circle
        Shape square = new Shape(80, 10, 0xff000000);
        IconRenderer.IconResult icon = renderer.createIcon(square, 96, 160);
        assertFalse(icon.isCircular);
        assertEquals(96, icon.bitmap.getWidth());
        // The square inscribed in a 96 px circle is 96 / √2 ≈ 67.9, cut to 67; centred, (96 - 67)
        // / 2 = 14.5 gives 14, and 14 + 67 = 81.
        assertEquals(new Rect(14, 14, 81, 81), square.getBounds());
    }

    static ConfigHelper grid(int columns, int padding, int gap) {
        // Writes columns, padding and gap under three pref keys, the last two held in string
        // resources.
        prefs().edit().putInt(Fixtures.app().getString(R.string.p_key_n_shortcuts_per_row), columns)
                .putInt(Fixtures.app().getString(R.string.c45788c11846414c8986), padding)
                .putInt(Fixtures.app().getString(R.string.b5f49779145a45598910), gap).commit();
        // refresh() rereads the prefs, so current() returns metrics that reflect these values.
        ConfigHelper.refresh();
        return ConfigHelper.current();
    }

    @Test
    public void gridMetricsFollowTheSettings() {
        // The 320 px wide display: 5 % padding on each side leaves 288 px for 3 columns of 5 half-cell units
        ConfigHelper config = grid(3, 5, 0);
        assertEquals(320, config.widthPx);
        // 5 % of 320 is 16 px on each side.
        assertEquals(16, config.leftPadding);
        assertEquals(16, config.rightPadding);
        assertEquals(57, config.cellWidth);
        assertEquals(8, config.cellSpacingV);
        // The loader holds the config just refreshed, not an older one.
        assertSame(config, Registry.iconLoader.config);
        // A wider gap spreads the cells apart, up to its maximum of 3
        config = grid(3, 5, 2);
        assertEquals(51, config.cellWidth);
        assertEquals(8, config.cellSpacingH);
        assertEquals(17, config.cellSpacingV);
        // Gaps 3 and 9 give the same vertical spacing.
        assertEquals(grid(3, 5, 3).cellSpacingV, grid(3, 5, 9).cellSpacingV);
        // The least gap closes the rows up
        assertEquals(0, grid(3, 5, -3).cellSpacingV);
    }
}
