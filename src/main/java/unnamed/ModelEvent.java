package unnamed;

/**
 * Tells a screen that its model changed.
 */
public class ModelEvent {
}
