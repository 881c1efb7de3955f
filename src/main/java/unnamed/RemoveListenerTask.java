package unnamed;

/**
 * Removes a listener from a connection tracker on the connection's thread.
 */
class RemoveListenerTask implements Runnable {
	private final ConnectionTracker tracker;
	private final ConnectionTrackerListener listener;

	RemoveListenerTask(ConnectionTracker tracker, ConnectionTrackerListener listener) {
		this.tracker = tracker;
		this.listener = listener;
	}

	public void run() {
		tracker.removeListener(listener);
	}
}
