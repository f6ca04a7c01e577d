package codes.mana.celeste;

/**
 * Declares no members; a {@link ModelHolder} is one.
 */
public interface Listener {}
