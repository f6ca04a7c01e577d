package codes.mana.celeste;

/**
 * Data kept by a {@link ModelHolder}.
 */
public class Model {}
