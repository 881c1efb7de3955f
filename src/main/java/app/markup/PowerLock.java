package app.markup;

/**
 * Marks a holder of a wake lock.
 */
public interface PowerLock {
}
