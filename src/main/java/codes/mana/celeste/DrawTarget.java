package codes.mana.celeste;

/**
 * What a {@link Painter} draws on.
 */
public interface DrawTarget {}
