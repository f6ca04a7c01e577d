/*
 * An empty interface with no members; implementing it adds no behavior.
 */
package codes.mana.celeste;

public interface MarkerInterface {}
