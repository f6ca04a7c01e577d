/*
 * Holds one fixed Model reference as a Listener and declares no methods of its own.
 */
package codes.mana.celeste;

public class ModelHolder implements Listener {
    public final Model model;

    public ModelHolder(Model model) {
        this.model = model;
    }
}
