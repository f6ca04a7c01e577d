/*
 * Builds real framework views under a MaterialComponents theme and drives each helper through the
 * callback its framework would call: scroll changes, animator updates, touch events, transition
 * events and draws. Each test then checks what the helper left on the views. The layout() helper
 * gives views a size without a window, and the tests that need a window build an activity.
 */
package codes.mana.celeste;

import static org.junit.Assert.*;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.shape.ShapeAppearanceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/** The view helpers, called as their views, animators and transitions call them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HelperViewsTest {
    /**
     * Wraps the application in a MaterialComponents theme for the Material views and drawables
     * built in these tests.
     */
    private final Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            R.style.Theme_MaterialComponents_Light_NoActionBar);

    /**
     * Measures with EXACTLY specs and lays the view out at the origin, so it gets the given size
     * without being attached to a window.
     */
    private static void layout(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    @Test public void dialogScrollShowsHeaderWhileUpIsPossibleAndContentWhileDownIs() {
        NestedScrollView scroll = new NestedScrollView(ctx);
        View tall = new View(ctx);
        // The viewport is 100 px high and the child 1000 px, so the scroll range is 0 to 900: 900
        // is the bottom end and 0 the top.
        tall.setMinimumHeight(1000);
        scroll.addView(tall);
        layout(scroll, 100, 100);
        View header = new View(ctx), content = new View(ctx);
        scroll.setOnScrollChangeListener(new DialogScrollListener(header, content));
        // At 900 only upward scrolling remains, which shows the header and hides the content; at 0
        // the reverse holds.
        scroll.scrollTo(0, 900);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(View.INVISIBLE, content.getVisibility());
        scroll.scrollTo(0, 0);
        assertEquals(View.INVISIBLE, header.getVisibility());
        assertEquals(View.VISIBLE, content.getVisibility());
    }

    @Test public void appBarTakesEachAnimatedValueAsItsOffset() {
        CoordinatorLayout parent = new CoordinatorLayout(ctx);
        AppBarLayout bar = new AppBarLayout(ctx);
        AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
        CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(100, 50);
        lp.setBehavior(behavior);
        parent.addView(bar, lp);
        layout(parent, 100, 200);
        // end() jumps to the final value and passes it to the update listener, so the last offset
        // applied is -30 and the bar's top follows it.
        ValueAnimator animator = ValueAnimator.ofInt(0, -30);
        animator.addUpdateListener(new AppBarOffsetUpdater(behavior, parent, bar));
        animator.start();
        animator.end();
        assertEquals(-30, bar.getTop());
    }

    @Test public void imageButtonRecordsOnlyUserVisibility() {
        VisibilityImageButton button = new VisibilityImageButton(ctx);
        // A change made through setVisibilityInternal leaves the recorded user visibility at
        // VISIBLE, while a plain setVisibility records INVISIBLE.
        button.setVisibilityInternal(View.GONE, false);
        assertEquals(View.VISIBLE, button.getUserSetVisibility());
        button.setVisibility(View.INVISIBLE);
        assertEquals(View.INVISIBLE, button.getUserSetVisibility());
    }

    @Test public void dropdownOpensOnReleaseUnlessSuppressedOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AutoCompleteTextView field = new AutoCompleteTextView(activity);
        field.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
        activity.setContentView(field);
        Dropdown owner = new Dropdown();
        owner.suppressShow = true;
        DropdownTouchListener listener = new DropdownTouchListener(owner, field);
        // One ACTION_UP event is reused for every touch, and onTouch returning false leaves it
        // unconsumed.
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);
        // The first release with suppressShow set clears the flag and opens nothing; only the
        // second release opens the popup.
        assertFalse(listener.onTouch(field, up));
        assertFalse(owner.suppressShow);
        assertFalse(field.isPopupShowing());
        listener.onTouch(field, up);
        assertTrue(field.isPopupShowing());
        owner.suppressShow = true; // already showing: the suppression is dropped and it stays open
        listener.onTouch(field, up);
        assertTrue(field.isPopupShowing());
        assertFalse(owner.suppressShow);
    }

    @Test public void overlayViewLeavesOnPauseReturnsOnResumeAndGoesAtEnd() {
        FrameLayout root = new FrameLayout(ctx);
        View overlayView = new View(ctx), startView = new View(ctx);
        root.getOverlay().add(overlayView);
        // The overlay view starts in the root's overlay and is recorded on the start view under
        // save_overlay_view; the listener undoes both when the transition ends.
        startView.setTag(R.id.save_overlay_view, overlayView);
        VisibilityTransition transition = new VisibilityTransition();
        OverlayTransitionListener listener = new OverlayTransitionListener(transition, root, overlayView, startView);
        boolean[] cancelled = {false};
        // The ArrayList copy is needed because onTransitionEnd removes the listener from this
        // list, which a fixed-size Arrays.asList list would refuse.
        transition.listeners = new ArrayList<>(Arrays.asList(listener, new BaseTransitionListener() {
            @Override public void onTransitionCancel(TransitionBase t) { cancelled[0] = true; }
        }));
        // Pause takes the overlay view out of the overlay; the first resume, with the view
        // detached, puts it back.
        listener.onTransitionPause(transition);
        assertNull(overlayView.getParent());
        listener.onTransitionResume(transition);
        assertNotNull(overlayView.getParent());
        // A started animator in currentAnimators gives the cancel path something to stop, and the
        // second listener records the cancel.
        ValueAnimator running = ValueAnimator.ofInt(0, 1);
        running.start();
        transition.currentAnimators.add(running);
        listener.onTransitionResume(transition); // still held by the overlay: the transition is cancelled
        assertFalse(running.isStarted());
        assertTrue(cancelled[0]);
        // End removes the overlay view, clears the tag and unregisters this listener, so only the
        // other listener remains.
        listener.onTransitionEnd(transition);
        assertNull(overlayView.getParent());
        assertNull(startView.getTag(R.id.save_overlay_view));
        assertEquals(1, transition.listeners.size());
    }

    @Test public void sharedElementNamesGoPairwiseToBothViewLists() {
        View in = new View(ctx), out = new View(ctx);
        // Names go by index: each view takes the name at the same position in its matching list,
        // so in gets "a" and out gets "b".
        new SharedElementNameSetter(null, 1, new ArrayList<>(Arrays.asList(in)), new ArrayList<>(Arrays.asList("a")),
                new ArrayList<>(Arrays.asList(out)), new ArrayList<>(Arrays.asList("b"))).run();
        assertEquals("a", in.getTransitionName());
        assertEquals("b", out.getTransitionName());
    }

    @Test public void shadowStrokesAGradientAroundARoundRect() {
        ShadowDrawable shadow = new ShadowDrawable(ShapeAppearanceModel.builder().setAllCornerSizes(10f).build());
        // The padding on each side follows cornerRadius (8), not the 10 px corners of the shape
        // model.
        shadow.cornerRadius = 8f;
        shadow.setBounds(0, 0, 100, 100);
        shadow.setBorderTintList(ColorStateList.valueOf(Color.RED));
        Rect padding = new Rect();
        shadow.getPadding(padding);
        assertEquals(new Rect(8, 8, 8, 8), padding);
        // After a draw into a 100 x 100 bitmap canvas, the stroke paint carries a LinearGradient.
        shadow.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        assertTrue(shadow.strokePaint.getShader() instanceof LinearGradient);
    }
}
