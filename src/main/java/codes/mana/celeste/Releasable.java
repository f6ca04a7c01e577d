/*
 * Adds no members to Closeable; implementers supply close(), which may throw IOException.
 */
package codes.mana.celeste;

import java.io.Closeable;

public interface Releasable extends Closeable {}
