/*
 * Checks the rules that launcher items follow, running under Robolectric. These are the comparator
 * that sets display order, how a stored item's label, flags and usage count carry onto a live one,
 * the identity key built from type, profile serial and component, how usage counts parse, and how
 * records come back when their profile is gone. Items are built through the item helper, and close
 * resets the shared fixtures after every test.
 */
package codes.mana.celeste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.UserHandle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The rules the items rest on: display order, merge, identity keys, usage counts and profiles of
 * stored records.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherItemRulesTest {
    /**
     * A second profile with user handle 10 and serial 5; the 5 appears in its identity keys, as in
     * "gizmo/5/...".
     */
    static final AppInfo WORK = new AppInfo(UserHandle.of(10), 5);

    @After
    public void close() {
        Fixtures.reset();
    }

    /**
     * The package is "com.example." plus the lowercased label, so items with the same label share
     * a component; only profile, label, type, usage string and flags vary between tests.
     */
    static LauncherItem item(AppInfo profile, String label, long type, String usage, long flags) {
        return new LauncherItem(profile, new ComponentName("com.example." + label.toLowerCase(), "com.example.Main"),
                label, type, 0, 0, 1, "1", usage, flags);
    }

    @Test
    public void displayOrderIsFavouritesThenUsageThenLabel() {
        AppInfo me = AppInfo.defaultProfile;
        LauncherItem zed = item(me, "Zed", 1, "0", 1);
        LauncherItem beta = item(me, "Beta", 1, "5", 0);
        LauncherItem alpha = item(me, "alpha", 1, "5", 0);
        LauncherItem delta = item(me, "Delta", 1, "0", 0);
        List<LauncherItem> items = Arrays.asList(delta, beta, zed, alpha);
        // Expected order: zed is flagged and comes first despite usage "0". Then come the two
        // usage-5 items, with "alpha" ahead of "Beta", so the label tie-break ignores case. Last
        // is delta.
        items.sort(LauncherItem.reverseDisplayOrder);
        assertEquals(Arrays.asList(zed, alpha, beta, delta), items);
    }

    @Test
    public void mergeCarriesLabelFlagsAndUsageOntoTheSameItemOnly() {
        AppInfo me = AppInfo.defaultProfile;
        LauncherItem stored = item(me, "Mail", 1, "7", 1);
        stored.setLabel("Post");
        LauncherItem live = item(me, "Mail", 1, "0", 0);
        // A matching live item is returned itself, now holding the stored label "Post", flags 1
        // and count 7.
        assertSame(live, stored.merge(live));
        assertEquals("Post", live.label);
        assertEquals(1, live.flags);
        assertEquals(7, live.usageFrequency.count);

        // Another profile's app is left as it is
        LauncherItem work = item(WORK, "Mail", 1, "0", 0);
        // The identities differ by profile, so nothing is carried over.
        stored.merge(work);
        assertEquals("Mail", work.label);
        assertEquals(0, work.usageFrequency.count);

        // No other item: a copy whose count is its own
        LauncherItem copy = stored.merge(null);
        // The copy reaches 8 while stored stays at 7, so merge(null) gives the copy a usage count
        // object of its own.
        copy.usageFrequency.count++;
        assertEquals(8, copy.usageFrequency.count);
        assertEquals(7, stored.usageFrequency.count);
    }

    @Test
    public void identityKeysNameTypeProfileAndComponent() {
        AppInfo me = AppInfo.defaultProfile;
        // Keys read type name / profile serial / package / class, and here type 1 gives
        // "application", 2 gives "gizmo" and 3 gives "unknown".
        assertEquals("application/0/com.example.mail/com.example.Main", item(me, "Mail", 1, "0", 0).identity.key);
        assertEquals("gizmo/5/com.example.mail/com.example.Main", item(WORK, "Mail", 2, "0", 0).identity.key);
        assertEquals("unknown/0/com.example.mail/com.example.Main", item(me, "Mail", 3, "0", 0).identity.key);
        // Labels and counts do not count; profiles do
        assertEquals(item(me, "Mail", 1, "0", 0), item(me, "Mail", 1, "3", 1));
        assertNotEquals(item(me, "Mail", 1, "0", 0), item(WORK, "Mail", 1, "0", 0));
    }

    @Test
    public void usageCountsParseToZeroUnlessAnInt() {
        assertEquals(7, new LauncherItem.UsageCount("7").count);
        // Text that is not an int parses to 0.
        assertEquals(0, new LauncherItem.UsageCount("often").count);
        // A launchable starts at one use for a gizmo, none otherwise
        LauncherItem gizmo = new LauncherItem(AppInfo.defaultProfile, "p", "p.C", "G", 2, 0, 0, 3, "1:2");
        assertEquals(1, gizmo.usageFrequency.count);
        // This constructor takes package and class names separately, and the version "1:2" comes
        // out with the name "1.2".
        assertEquals("1.2", gizmo.version.name);
        assertEquals(0, new LauncherItem(AppInfo.defaultProfile, "p", "p.C", "G", 1, 0, 0, 3, "1").usageFrequency.count);
    }

    @Test
    public void recordsOfAProfileThatIsGoneMoveToTheDefaultProfile() {
        // Runs the tasks queued on the worker thread before any record is converted.
        shadowOf(Andromeda.workerThread.getLooper()).idle();
        LauncherItemRecord record = item(WORK, "Mail", 1, "4", 0).toRecord();
        // A record from profile WORK comes back under the default profile and keeps its count of
        // 4.
        assertSame(AppInfo.defaultProfile, LauncherItem.fromRecord(record).profile);
        assertEquals(4, LauncherItem.fromRecord(record).usageFrequency.count);
        // With Serial at 0, the rebuilt key carries serial 0.
        record.Serial = 0;
        assertEquals("application/0/com.example.mail/com.example.Main", LauncherItem.fromRecord(record).identity.key);
    }
}
