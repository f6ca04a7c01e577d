/*
 * Declares one operation, cancel, for work that can be stopped.
 */
package codes.mana.celeste;

public interface Cancelable {
    void cancel();
}
