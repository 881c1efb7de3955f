package unnamed;

/**
 * Adds a listener to a connection tracker on the connection's thread.
 */
class AddListenerTask implements Runnable {
	private final ConnectionTracker tracker;
	private final ConnectionTrackerListener listener;

	AddListenerTask(ConnectionTracker tracker, ConnectionTrackerListener listener) {
		this.tracker = tracker;
		this.listener = listener;
	}

	public void run() {
		tracker.addListener(listener);
	}
}
