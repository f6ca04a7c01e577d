/*
 * Supplies accessibility for a RecyclerView in two layers. The outer delegate adds layout-manager
 * data to events for the list itself, and the nested ItemDelegate serves each item view. Item
 * calls go first to a per-view delegate held in a weak map, otherwise to the default handling.
 * Node info and actions also involve the layout manager, but only when one is set and the adapter
 * has no pending updates. ItemDelegate reaches the RecyclerView and that pending-update check
 * through its parent delegate.
 */
package codes.mana.celeste;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeProviderCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;
import java.util.WeakHashMap;

public class RecyclerViewAccessibilityDelegate extends androidx.recyclerview.widget.RecyclerViewAccessibilityDelegate {
    public final RecyclerView recyclerView;
    public final ItemDelegate itemDelegate;

    public RecyclerViewAccessibilityDelegate(RecyclerView recyclerView) {
        super(recyclerView);
        this.recyclerView = recyclerView;
        // getItemDelegate() reads this class's own field, which is still unassigned here, so
        // this.itemDelegate ends up as a new ItemDelegate bound to this delegate.
        AccessibilityDelegateCompat itemDelegate = getItemDelegate();
        if (itemDelegate == null || !(itemDelegate instanceof ItemDelegate)) {
            this.itemDelegate = new ItemDelegate(this);
        } else {
            this.itemDelegate = (ItemDelegate) itemDelegate;
        }
    }

    /**
     * Pending adapter updates count as suppression: while they exist, the layout-manager steps in
     * the event, node info and action handling are skipped.
     */
    public boolean isLayoutSuppressed() {
        return recyclerView.hasPendingAdapterUpdates();
    }

    @Override
    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(host, event);
        // The layout manager adds its data only when the host is a RecyclerView with no pending
        // adapter updates and a layout manager is set.
        if (host instanceof RecyclerView && !isLayoutSuppressed()) {
            RecyclerView rv = (RecyclerView) host;
            if (rv.getLayoutManager() != null) {
                rv.getLayoutManager().onInitializeAccessibilityEvent(event);
            }
        }
    }

    public AccessibilityDelegateCompat getItemDelegate() {
        return itemDelegate;
    }

    /**
     * Forwards accessibility calls for an item view to the delegate stored for that view,
     * falling back to the default handling when there is none.
     */
    public static class ItemDelegate extends AccessibilityDelegateCompat {
        /**
         * Gives access to the RecyclerView and its pending-update check, which the node info and
         * action handling need.
         */
        public final RecyclerViewAccessibilityDelegate parentDelegate;

        public ItemDelegate(RecyclerViewAccessibilityDelegate parentDelegate) {
            this.parentDelegate = parentDelegate;
        }

        // Delegates stored per item view.
        public Map<View, AccessibilityDelegateCompat> delegateMap = new WeakHashMap<>();

        @Override
        public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
            // Every forwarding method follows this pattern: a delegate registered for the host
            // takes the call, otherwise the base AccessibilityDelegateCompat handling runs.
            AccessibilityDelegateCompat delegate = delegateMap.get(host);
            if (delegate != null) {
                return delegate.dispatchPopulateAccessibilityEvent(host, event);
            } else {
                return super.dispatchPopulateAccessibilityEvent(host, event);
            }
        }

        @Override
        public AccessibilityNodeProviderCompat getAccessibilityNodeProvider(View host) {
            AccessibilityDelegateCompat delegate = delegateMap.get(host);
            if (delegate != null) {
                return delegate.getAccessibilityNodeProvider(host);
            }
            return super.getAccessibilityNodeProvider(host);
        }

        @Override
        public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
            AccessibilityDelegateCompat delegate = delegateMap.get(host);
            if (delegate != null) {
                delegate.onInitializeAccessibilityEvent(host, event);
            } else {
                super.onInitializeAccessibilityEvent(host, event);
            }
        }

        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
            // Without a layout manager, or while adapter updates are pending, only the default
            // node info is filled in, and the layout manager's item info and any per-view delegate
            // are skipped.
            if (parentDelegate.isLayoutSuppressed()
                    || parentDelegate.recyclerView.getLayoutManager() == null) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                return;
            }
            // Layout manager item info is added first, so the per-view delegate or default
            // handling afterwards can add to or override it.
            // Outside a layout pass the layout manager needs no recycler and only a state that is
            // not pre-layout.
            parentDelegate.recyclerView.getLayoutManager().onInitializeAccessibilityNodeInfoForItem(null, new RecyclerView.State(), host, info);
            AccessibilityDelegateCompat delegate = delegateMap.get(host);
            if (delegate != null) {
                delegate.onInitializeAccessibilityNodeInfo(host, info);
            } else {
                super.onInitializeAccessibilityNodeInfo(host, info);
            }
        }

        @Override
        public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
            AccessibilityDelegateCompat delegate = delegateMap.get(host);
            if (delegate != null) {
                delegate.onPopulateAccessibilityEvent(host, event);
            } else {
                super.onPopulateAccessibilityEvent(host, event);
            }
        }

        @Override
        public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
            // The lookup is keyed by the ViewGroup host, not by the child that raised the event.
            AccessibilityDelegateCompat delegate = delegateMap.get(host);
            if (delegate != null) {
                return delegate.onRequestSendAccessibilityEvent(host, child, event);
            } else {
                return super.onRequestSendAccessibilityEvent(host, child, event);
            }
        }

        @Override
        public boolean performAccessibilityAction(View host, int action, Bundle args) {
            // Under the same conditions as node info, only the default handling runs, and a
            // per-view delegate is not consulted.
            if (parentDelegate.isLayoutSuppressed()
                    || parentDelegate.recyclerView.getLayoutManager() == null) {
                return super.performAccessibilityAction(host, action, args);
            }
            AccessibilityDelegateCompat delegate = delegateMap.get(host);
            if (delegate != null) {
                // The layout manager is asked only when the host's delegate, or the default
                // handling, did not consume the action.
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

            // The layout manager's answer is the final result, so an action that nothing handles
            // returns false from here.
            return layoutManager.performAccessibilityActionForItem(null, new RecyclerView.State(), host, action, args);
        }

        @Override
        public void sendAccessibilityEvent(View host, int eventType) {
            AccessibilityDelegateCompat delegate = delegateMap.get(host);
            if (delegate != null) {
                delegate.sendAccessibilityEvent(host, eventType);
            } else {
                super.sendAccessibilityEvent(host, eventType);
            }
        }

        @Override
        public void sendAccessibilityEventUnchecked(
                View host,
                AccessibilityEvent event) {
            AccessibilityDelegateCompat delegate = delegateMap.get(host);
            if (delegate != null) {
                delegate.sendAccessibilityEventUnchecked(host, event);
            } else {
                super.sendAccessibilityEventUnchecked(host, event);
            }
        }
    }
}
