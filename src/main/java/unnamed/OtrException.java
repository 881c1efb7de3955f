package unnamed;

/**
 * A factory registered with ServiceLocator: create is called on every lookup.
 */
public interface OtrException {
    Object create();
}
