package codes.mana.celeste;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.UserHandle;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeScratchTest {
    @Test
    public void scratch() {
        for (int i = 0; i < 3; i++) CoreTest.install(UserHandle.of(0), "com.example.app" + i, "App " + i);
        CoreTest.app().getSharedPreferences("codes.celeste.launcher.sheena", 0).edit()
                .putBoolean(CoreTest.app().getString(R.string.p_key_very_first_launch), false).commit();
        CoreTest.restart();
        for (LauncherItem it : Registry.launcherItems.getAll()) System.out.println("REG " + it.label + " " + it.flags);
        ActivityController<Rose> c = Robolectric.buildActivity(Rose.class).setup();
        Rose rose = c.get();
        CoreTest.idle();
        System.out.println("apps=" + rose.allApps.size() + " children=" + rose.recyclerView.getChildCount()
            + " h=" + rose.recyclerView.getHeight() + " w=" + rose.recyclerView.getWidth() + " focus=" + rose.hasWindowFocus());
        for (int i = 0; i < Math.min(8, rose.recyclerView.getChildCount()); i++) {
            View v = rose.recyclerView.getChildAt(i);
            System.out.println(((ShortcutIconView) v).getShortcut().label + " " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight());
        }
        ShortcutRecyclerView.GalaxyLayoutManager lm = (ShortcutRecyclerView.GalaxyLayoutManager) rose.recyclerView.getLayoutManager();
        System.out.println("min=" + lm.minOffset);
        rose.recyclerView.scrollBy(0, -300);
        System.out.println("off=" + lm.scrollOffset + " children=" + rose.recyclerView.getChildCount());
        c.newIntent(new android.content.Intent(android.content.Intent.ACTION_MAIN));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        System.out.println("off=" + lm.scrollOffset);
    }
}
