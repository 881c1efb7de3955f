package unnamed;

/**
 * Something a roster lists.
 */
public interface RosterItem {
}
