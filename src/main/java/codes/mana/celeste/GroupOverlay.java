package codes.mana.celeste;

/**
 * Overlay of a view group: views added to it are drawn over the group's children.
 */
public interface GroupOverlay {}
