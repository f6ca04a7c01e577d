/*
 * Keeps overlayView in the scene root's group overlay while the transition runs. Pausing removes
 * it. Resuming adds it back if it is detached; if it has a parent, resuming instead cancels the
 * transition's running animators and tells the transition's listeners it was cancelled. Ending
 * clears the transition view's saved-overlay tag, removes the overlay view and unregisters this
 * listener.
 */
package codes.mana.celeste;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class OverlayTransitionListener extends BaseTransitionListener
{

    /* -------------------------------- Members --------------------------------- */

    public final VisibilityTransition transition;
    public final ViewGroup sceneRoot;
    public final View overlayView;
    public final View transitionView;

    /* -------------------------------- Constructors --------------------------------- */

    public OverlayTransitionListener(VisibilityTransition transition, ViewGroup sceneRoot, View overlayView, View transitionView)
    {
        this.transition = transition;
        this.sceneRoot = sceneRoot;
        this.overlayView = overlayView;
        this.transitionView = transitionView;
    }

    /* -------------------------------- Inherited methods --------------------------------- */

    @Override
    public void onTransitionPause(TransitionBase transitionBase)
    {
        // Looks up the overlay from sceneRoot on each call and casts it to GroupOverlayImpl to
        // reach its inner overlay.
        GroupOverlay overlay = OverlayHelper.getOverlay(sceneRoot);
        ((GroupOverlayImpl) overlay).overlay.remove(overlayView);
    }

    @Override
    public void onTransitionResume(TransitionBase transitionBase)
    {
        // A view with no parent can be put back into the overlay; a view with a parent is already
        // held by another container.
        if(overlayView.getParent() == null)
        {
            GroupOverlay overlay = OverlayHelper.getOverlay(sceneRoot);
            ((GroupOverlayImpl) overlay).overlay.add(overlayView);
        }
        else
        {
            // The overlay view is attached elsewhere: cancel the running animators and notify the listeners
            TransitionBase cancelled = transition;
            int size = cancelled.currentAnimators.size();
            // The pre-decrement starts at the last index and stops before -1, so an empty list
            // runs no iteration.
            while(--size >= 0)
            {
                cancelled.currentAnimators.get(size).cancel();
            }
            ArrayList<TransitionBase.Listener> listeners = cancelled.listeners;
            if(listeners != null && listeners.size() > 0)
            {
                // Iterating a clone means a listener that removes itself in onTransitionCancel
                // does not change the list being looped over.
                ArrayList copy = (ArrayList) cancelled.listeners.clone();
                int count = copy.size();
                for(int i = 0; i < count; i++)
                {
                    ((TransitionBase.Listener) copy.get(i)).onTransitionCancel(cancelled);
                }
            }
        }
    }

    @Override
    public void onTransitionEnd(TransitionBase transitionBase)
    {
        transitionView.setTag(R.id.save_overlay_view, null);
        GroupOverlay overlay = OverlayHelper.getOverlay(sceneRoot);
        ((GroupOverlayImpl) overlay).overlay.remove(overlayView);
        // Once unregistered, this listener receives no further callbacks from the finished
        // transition.
        transitionBase.removeListener(this);
    }
}
