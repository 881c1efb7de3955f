package unnamed;

/**
 * Thrown by DataStore.queryEntries when more entries match than the page may hold.
 */
public class RepositoryException extends Exception {

    public RepositoryException(String criteria, int pageSize, int matches) {
        super(matches + " entries match \"" + criteria + "\", more than " + pageSize);
    }
}
