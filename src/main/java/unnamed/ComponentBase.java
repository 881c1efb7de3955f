package unnamed;

/**
 * A part of the application with a lifecycle of its own.
 */
public interface ComponentBase {
}
