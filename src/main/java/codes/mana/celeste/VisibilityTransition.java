package codes.mana.celeste;

/**
 * Transition that makes a view appear or disappear; a disappearing view is kept in the scene
 * root's overlay while it runs (see {@link OverlayTransitionListener}).
 */
public class VisibilityTransition extends TransitionBase {}
