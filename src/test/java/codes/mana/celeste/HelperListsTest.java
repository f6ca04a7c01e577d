/*
 * Shows a RecyclerView of fifty fixed-height rows in a 200 x 200 activity and checks four list
 * helpers against it. The accessibility delegate and the smooth-scroll layout manager are tested
 * on the laid-out list. The calendar decoration is checked on its layout-manager test. The sheet
 * toggle is checked on its own, through the state field it flips. Each test builds its list
 * through show(), which leaves the layout already run.
 */
package codes.mana.celeste;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Pair;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.datepicker.RangeDateSelector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;

/** The list helpers, on a RecyclerView shown in an activity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HelperListsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity, brought to the
     * resumed state by setup().
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Fifty 20-pixel rows. */
    private static class Rows extends CalendarAdapter {
        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            View v = new View(parent.getContext());
            // -1 is MATCH_PARENT, so each row spans the list's width at 20 px; fifty rows give
            // 1000 px of content against the 200 px the list is given.
            v.setLayoutParams(new RecyclerView.LayoutParams(-1, 20));
            // ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(v) {};
        }
        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {}
        @Override public int getItemCount() { return 50; }
    }

    private RecyclerView show(RecyclerView.LayoutManager manager) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(manager);
        list.setAdapter(new Rows());
        activity.setContentView(list, new ViewGroup.LayoutParams(200, 200));
        // Idling the main looper runs the pending layout pass, so the list has children by the
        // time it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test public void accessibilityDelegateDescribesTheListAndItsItems() {
        // Two columns, so the collection info on the list node must report a column count of 2.
        RecyclerView list = show(new GridLayoutManager(activity, 2));
        RecyclerViewAccessibilityDelegate delegate = new RecyclerViewAccessibilityDelegate(list);
        list.setAccessibilityDelegateCompat(delegate);
        AccessibilityNodeInfoCompat info = AccessibilityNodeInfoCompat.obtain();
        delegate.onInitializeAccessibilityNodeInfo(list, info);
        assertTrue(info.isScrollable());
        assertEquals(2, info.getCollectionInfo().getColumnCount());

        // In a two-column grid, child 1 is the second cell of the first row, so its column index
        // is 1.
        View second = list.getChildAt(1);
        // A delegate registered in delegateMap for this view is consulted by the item delegate, so
        // the node ends up with both the grid position and this description.
        delegate.itemDelegate.delegateMap.put(second, new AccessibilityDelegateCompat() {
            @Override public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat i) {
                i.setContentDescription("item");
            }
        });
        AccessibilityNodeInfoCompat item = AccessibilityNodeInfoCompat.obtain();
        delegate.itemDelegate.onInitializeAccessibilityNodeInfo(second, item);
        assertEquals(1, item.getCollectionItemInfo().getColumnIndex());
        assertEquals("item", item.getContentDescription());
    }

    @Test public void smoothScrollReachesTheTarget() {
        SmoothScrollLinearLayoutManager manager =
                new SmoothScrollLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        RecyclerView list = show(manager);
        list.smoothScrollToPosition(30);
        // Ten simulated seconds lets the smoother finish. With 20 px rows, ten rows fill the 200
        // px list, and item 30 ending as the last fully visible row shows the scroll stops once
        // the target fits at the bottom.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(30, manager.findLastCompletelyVisibleItemPosition());
    }

    @Test public void calendarDecorationReadsRangesOnlyOnACalendarGrid() {
        SheetBehavior host = new SheetBehavior();
        host.selector = new RangeDateSelector() {
            // The cast makes Arrays.asList build a one-element list holding null, rather than
            // taking null as the varargs array itself.
            @Override public Collection<Pair<Long, Long>> getSelectedRanges() { return Arrays.asList((Pair<Long, Long>) null); }
        };
        CalendarItemDecoration decoration = new CalendarItemDecoration(host);
        RecyclerView list = show(new LinearLayoutManager(activity));
        decoration.onDraw(new Canvas(), list, new RecyclerView.State()); // not a grid: returns early
        list.setLayoutManager(new GridLayoutManager(activity, 7));
        // On a seven-column grid the decoration goes on to read the selected ranges, and the null
        // pair in them raises the expected exception. This shows the ranges are read only on a
        // grid.
        assertThrows(NullPointerException.class, () -> decoration.onDraw(new Canvas(), list, new RecyclerView.State()));
    }

    @Test public void sheetToggleFlipsBetweenStatesOneAndTwo() {
        SheetBehavior sheet = new SheetBehavior();
        SheetToggleListener toggle = new SheetToggleListener(sheet);
        // State 0 is neither 1 nor 2, and the toggle leaves it at 0; only 1 and 2 swap with each
        // other.
        toggle.onClick(null);
        assertEquals(0, sheet.state);
        sheet.state = 1;
        toggle.onClick(null);
        assertEquals(2, sheet.state);
        toggle.onClick(null);
        assertEquals(1, sheet.state);
    }
}
