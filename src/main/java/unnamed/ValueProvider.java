package unnamed;

/**
 * Supplies the value a command works on, read when the command runs.
 */
public interface ValueProvider {
    Object getValue();
}
