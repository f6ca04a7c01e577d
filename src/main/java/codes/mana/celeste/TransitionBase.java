package codes.mana.celeste;

import android.animation.Animator;

import java.util.ArrayList;

/**
 * A transition in progress: the animators it runs and the listeners told about its course.
 */
public class TransitionBase
{

    /* -------------------------------- Members --------------------------------- */

    public final ArrayList<Animator> currentAnimators = new ArrayList<>();
    /** Null until a listener is added. */
    public ArrayList<Listener> listeners;

    /* -------------------------------- Methods --------------------------------- */

    public void removeListener(Listener listener)
    {
        // Null means no listener was ever added, so removing one then does nothing.
        if(listeners != null)
        {
            // Removes only the first equal listener; one that was never added changes nothing.
            listeners.remove(listener);
        }
    }

    /**
     * Told when the transition pauses, resumes, ends or is cancelled.
     */
    public interface Listener
    {
        void onTransitionPause(TransitionBase transition);

        void onTransitionResume(TransitionBase transition);

        void onTransitionEnd(TransitionBase transition);

        void onTransitionCancel(TransitionBase transition);
    }
}
