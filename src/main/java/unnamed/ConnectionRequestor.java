package unnamed;

/**
 * Asks the platform to bring the XMPP connections up.
 */
public interface ConnectionRequestor {
    void requestConnection();
}
