/*
 * Records the latest connection state per account from connection callbacks and pushes each change
 * to listeners held by weak reference. Close marks CONNECTING, authentication and idle mark
 * CONNECTED, reset marks DISCONNECTED, and sent, reply and error events change nothing. Listener
 * add and remove calls become tasks when canSubmit() allows and otherwise touch the list directly.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ConnectionTracker extends QueuedExecutorAdapter {

	/**
	 * Maps Account to ConnectionState; nothing in this class removes an entry, so an account keeps
	 * its last state.
	 */
	private Map statuses = new HashMap();
	private List listeners = new LinkedList();
	
	/**
	 * A new listener first receives the current state of every known account so it starts in sync,
	 * and is then stored weakly; when canSubmit() is true this work is deferred to a task instead.
	 */
	public void addListener(ConnectionTrackerListener listener) {
		if (canSubmit()) {
			submit2(new AddListenerTask(this, listener));
		} else {
			Iterator it = statuses.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry status = (Map.Entry) it.next();
				Account connection = (Account) status.getKey();
				ConnectionState state = (ConnectionState) status.getValue();
				listener.onConnectionStateChanged(connection, state);
			}
			this.listeners.add(new WeakReference(listener));
		}
	}
	
	public void removeListener(ConnectionTrackerListener listener) {
		if (canSubmit()) {
			submit2(new RemoveListenerTask(this, listener));
		} else {
			int listenerNumber = 0;
			while (listenerNumber < this.listeners.size()) {
				WeakReference ref = (WeakReference) this.listeners.get(listenerNumber);
				ConnectionTrackerListener l = (ConnectionTrackerListener) ref.get();
				// Also drops entries whose listener was collected; the index advances only when
				// nothing was removed, because removal shifts the next entry into the same slot.
				if (l == null || l.equals(listener)) {
					this.listeners.remove(listenerNumber);
				} else {
					++listenerNumber;
				}
			}

		}
	}
	
	/**
	 * A closed connection is reported as CONNECTING, not DISCONNECTED; only onReset yields
	 * DISCONNECTED.
	 */
	@Override
	public void onClosed(Connection connection, Account account) {
		statuses.put(account, ConnectionState.CONNECTING);
		notifyListeners(account, ConnectionState.CONNECTING);	
	}

	@Override
	public void onAuthenticated(Connection connection, Account account, boolean reconnect) {
		statuses.put(account, ConnectionState.CONNECTED);
		notifyListeners(account, ConnectionState.CONNECTED);
	}

	
	@Override
	public void onIdle(Connection connection, Account account) {
		statuses.put(account, ConnectionState.CONNECTED);
		notifyListeners(account, ConnectionState.CONNECTED);
	}

	@Override
	public void onReset(Connection connection, Account account) {
		statuses.put(account, ConnectionState.DISCONNECTED);
		notifyListeners(account, ConnectionState.DISCONNECTED);
	}
	
	@Override
	public void onSent(Connection connection, Account account, Object payload) {
	}

	@Override
	public void onReply(Connection connection, Account account, Object payload) {
	}

	@Override
	public void onError(Connection connection, Account account, Object payload) {
	}

	/**
	 * Cleared weak references are pruned during the same pass that notifies live listeners.
	 */
	private void notifyListeners(Account connection, ConnectionState state) {
		int listenerNumber = 0;
		while (listenerNumber < listeners.size()) {
			WeakReference ref = (WeakReference) listeners.get(listenerNumber);
			ConnectionTrackerListener l = (ConnectionTrackerListener) ref.get();
			if (l == null) {
				listeners.remove(listenerNumber);
			} else {
				l.onConnectionStateChanged(connection, state);
				++listenerNumber;
			}
		}
	}
	
	public enum ConnectionState {
		DISCONNECTED,
		CONNECTING,
		CONNECTED
	}
	
	/**
	 * Returns null for an account that has had no event yet.
	 */
	public ConnectionState getState(Account key) {
		return (ConnectionState) statuses.get(key);
	}
}
