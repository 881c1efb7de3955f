package unnamed;

/**
 * Told when an account's connection state changes.
 */
public interface ConnectionTrackerListener {
	void onConnectionStateChanged(Account account, ConnectionTracker.ConnectionState state);
}
