package codes.mana.celeste;

/**
 * Transition listener whose callbacks do nothing; subclasses override the ones they need.
 */
public abstract class BaseTransitionListener implements TransitionBase.Listener
{
    @Override
    public void onTransitionPause(TransitionBase transition) {}

    @Override
    public void onTransitionResume(TransitionBase transition) {}

    /**
     * Empty, so end and cancel go unnoticed unless a subclass overrides them.
     */
    @Override
    public void onTransitionEnd(TransitionBase transition) {}

    @Override
    public void onTransitionCancel(TransitionBase transition) {}
}
