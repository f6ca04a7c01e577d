package codes.mana.celeste;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Accessibility delegate for a RecyclerView: adds scroll actions and collection info to the list
 * node and routes item views through itemDelegate.
 */
public class RecyclerViewAccessibilityDelegate extends ViewAccessibilityDelegate {
    public final RecyclerView recyclerView;
    public final ItemDelegate itemDelegate;

    public RecyclerViewAccessibilityDelegate(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The field is still unset at this point, so unless a subclass overrides getItemDelegate a
        // new ItemDelegate is always created.
        ViewAccessibilityDelegate itemDelegate = getItemDelegate();
        if (itemDelegate == null || !(itemDelegate instanceof ItemDelegate)) {
            this.itemDelegate = new ItemDelegate(this);
        } else {
            this.itemDelegate = (ItemDelegate) itemDelegate;
        }
    }

    /**
     * While the adapter has pending updates, the layout-manager parts of every accessibility call
     * are skipped, since positions may not match the adapter yet.
     */
    public boolean isLayoutSuppressed() {
        return recyclerView.hasPendingAdapterUpdates();
    }

    @Override
    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        // The default delegate fills the event first; the layout manager only adds to it.
        originalDelegate.onInitializeAccessibilityEvent(host, event);
        if (host instanceof RecyclerView && !isLayoutSuppressed()) {
            RecyclerView rv = (RecyclerView) host;
            if (rv.getLayoutManager() != null) {
                rv.getLayoutManager().onInitializeAccessibilityEvent(event);
            }
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(
            View host,
            AccessibilityNodeInfoWrapper info) {
        // Default node info is filled even when the method returns early below.
        originalDelegate.onInitializeAccessibilityNodeInfo(host, info.nodeInfo);

        if (isLayoutSuppressed() || recyclerView.getLayoutManager() == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        RecyclerView managedView = layoutManager.mRecyclerView;
        RecyclerView.Recycler recycler = managedView.mRecycler;
        RecyclerView.State state = managedView.mState;
        // Scroll backward
        if (managedView.canScrollVertically(-1) || layoutManager.mRecyclerView.canScrollHorizontally(-1)) {
            info.nodeInfo.addAction(8192);
            info.nodeInfo.setScrollable(true);
        }
        // Scroll forward
        if (layoutManager.mRecyclerView.canScrollVertically(1) || layoutManager.mRecyclerView.canScrollHorizontally(1)) {
            info.nodeInfo.addAction(4096);
            info.nodeInfo.setScrollable(true);
        }
        // Counts come from the layout manager using the RecyclerView's own recycler and state.
        int rowCount = layoutManager.getRowCountForAccessibility(recycler, state);
        int columnCount = layoutManager.getColumnCountForAccessibility(recycler, state);
        boolean hierarchical = layoutManager.X();
        int selectionMode = layoutManager.U();
        info.setCollectionInfo(new AccessibilityNodeInfoWrapper.CollectionInfoWrapper(
                AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, columnCount, hierarchical, selectionMode)));
    }

    @Override
    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        // Default handling wins; the layout manager is consulted only when super declines the
        // action.
        if (super.performAccessibilityAction(host, action, args)) {
            return true;
        }
        // Pending updates or a missing layout manager report the action as not handled.
        if (isLayoutSuppressed() || recyclerView.getLayoutManager() == null) {
            return false;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        RecyclerView.Recycler recycler = layoutManager.mRecyclerView.mRecycler;

        return layoutManager.C0(action);
    }

    public ViewAccessibilityDelegate getItemDelegate() {
        return itemDelegate;
    }

    /**
     * Forwards accessibility calls for an item view to the delegate stored for that view,
     * falling back to the default handling when there is none.
     */
    public static class ItemDelegate extends ViewAccessibilityDelegate {
        /**
         * Supplies the suppression check and the layout manager for item-level calls.
         */
        public final RecyclerViewAccessibilityDelegate parentDelegate;

        public ItemDelegate(RecyclerViewAccessibilityDelegate parentDelegate) {
            this.parentDelegate = parentDelegate;
        }

        // Delegates stored per item view.
        public Map<View, ViewAccessibilityDelegate> delegateMap = new WeakHashMap<>();

        /**
         * Map keys are weak, so an item view no longer referenced elsewhere drops its entry
         * without explicit removal; a view with no entry gets default handling.
         */
        @Override
        public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
            ViewAccessibilityDelegate delegate = delegateMap.get(host);
            if (delegate != null) {
                return delegate.dispatchPopulateAccessibilityEvent(host, event);
            } else {
                return originalDelegate.dispatchPopulateAccessibilityEvent(host, event);
            }
        }

        @Override
        public AccessibilityNodeProviderWrapper getAccessibilityNodeProvider(View host) {
            ViewAccessibilityDelegate delegate = delegateMap.get(host);
            if (delegate != null) {
                return delegate.getAccessibilityNodeProvider(host);
            }
            // Falls back to super here, whereas the other forwards call originalDelegate directly.
            return super.getAccessibilityNodeProvider(host);
        }

        @Override
        public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
            ViewAccessibilityDelegate delegate = delegateMap.get(host);
            if (delegate != null) {
                delegate.onInitializeAccessibilityEvent(host, event);
            } else {
                originalDelegate.onInitializeAccessibilityEvent(host, event);
            }
        }

        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoWrapper info) {
            // While suppressed or without a layout manager, only default info is added and
            // per-view delegates are bypassed.
            if (parentDelegate.isLayoutSuppressed()
                    || parentDelegate.recyclerView.getLayoutManager() == null) {
                originalDelegate.onInitializeAccessibilityNodeInfo(host, info.nodeInfo);
                return;
            }
            // Layout manager item info is added first, so the per-view delegate or default
            // handling afterwards can add to or override it.
            parentDelegate.recyclerView.getLayoutManager().onInitializeAccessibilityNodeInfoForItem(host, info);
            ViewAccessibilityDelegate delegate = delegateMap.get(host);
            if (delegate != null) {
                delegate.onInitializeAccessibilityNodeInfo(host, info);
            } else {
                originalDelegate.onInitializeAccessibilityNodeInfo(host, info.nodeInfo);
            }
        }

        @Override
        public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
            ViewAccessibilityDelegate delegate = delegateMap.get(host);
            if (delegate != null) {
                delegate.onPopulateAccessibilityEvent(host, event);
            } else {
                originalDelegate.onPopulateAccessibilityEvent(host, event);
            }
        }

        @Override
        public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
            // The lookup uses the parent host, not the child that sent the event.
            ViewAccessibilityDelegate delegate = delegateMap.get(host);
            if (delegate != null) {
                return delegate.onRequestSendAccessibilityEvent(host, child, event);
            } else {
                return originalDelegate.onRequestSendAccessibilityEvent(host, child, event);
            }
        }

        @Override
        public boolean performAccessibilityAction(View host, int action, Bundle args) {
            if (parentDelegate.isLayoutSuppressed()
                    || parentDelegate.recyclerView.getLayoutManager() == null) {
                return super.performAccessibilityAction(host, action, args);
            }
            // The per-view delegate, or super when there is none, gets the first chance; the
            // layout manager is asked only when they decline.
            ViewAccessibilityDelegate delegate = delegateMap.get(host);
            if (delegate != null) {
                if (delegate.performAccessibilityAction(host, action, args)) {
                    return true;
                }
            } else {
                if (super.performAccessibilityAction(host, action, args)) {
                    return true;
                }
            }
            // At this point we check the LayoutManager to determine if it handled the action.
            RecyclerView.LayoutManager layoutManager = parentDelegate.recyclerView.getLayoutManager();
            RecyclerView.Recycler recycler = layoutManager.mRecyclerView.mRecycler;

            return layoutManager.D0();
        }

        @Override
        public void sendAccessibilityEvent(View host, int eventType) {
            ViewAccessibilityDelegate delegate = delegateMap.get(host);
            if (delegate != null) {
                delegate.sendAccessibilityEvent(host, eventType);
            } else {
                originalDelegate.sendAccessibilityEvent(host, eventType);
            }
        }

        @Override
        public void sendAccessibilityEventUnchecked(
                View host,
                AccessibilityEvent event) {
            ViewAccessibilityDelegate delegate = delegateMap.get(host);
            if (delegate != null) {
                delegate.sendAccessibilityEventUnchecked(host, event);
            } else {
                originalDelegate.sendAccessibilityEventUnchecked(host, event);
            }
        }
    }
}
