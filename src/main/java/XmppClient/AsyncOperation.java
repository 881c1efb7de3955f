package XmppClient;

import java.util.Enumeration;
import java.util.Vector;

import unnamed.Log2;
import unnamed.Messages;

/**
 * Base for work that runs on its own thread. start() spawns a thread that starts an
 * OperationRunner and waits on it. State moves from 0 to 1, then to exactly one of 17, 18 or 20.
 * Once finished, listeners is null, so later addListener calls do nothing.
 */
public abstract class AsyncOperation {

	protected Vector listeners;
	private boolean done = false;
	// 1 started, 17 completed, 18 failed, 20 cancelled; bit 0x10 marks a finished operation
	private int state = 0;
	private ExecutionFailure failure;
	/**
	 * Guards state changes. cancel() waits on this lock until the operation thread sets a final
	 * state.
	 */
	private final Object stateLock = new Object();
	/**
	 * Guards done, failure, cancelled and the listeners vector. runWithTimeout waits on it for
	 * completion, failure or cancel().
	 */
	private final Object listenerLock = new Object();
	private long timeout;
	protected volatile boolean cancelled;
	private long deadline;
	private String statusMessage;

	private OperationRunner runner; // Used to run the operation
	private Thread thread; // Thread to run this
	private boolean listenersClosed;
	private boolean updating;
	private final Object updateLock = new Object();

	public AsyncOperation() {
		this.listeners = new Vector();
	}


	/**
	 * Starts the operation on its own thread. If the timeout is reached, the
	 * operation fails with an InterruptedFailure. The run() method is not
	 * interrupted in that case, so it might never complete, and the resources
	 * it is using might never be released.
	 *
	 * @param timeout
	 *            - timeout in milliseconds(If timeout = 0, don't use a
	 *            timeout.)
	 */
	public void start(final long timeout) {
		this.timeout = timeout;
		// With timeout 0 this is only the start time. runWithTimeout resets it only when timeout >
		// 0.
		this.deadline = System.currentTimeMillis() + timeout;

		/*
		 * This thread does one of 3 things:
		 *
		 * 1. It checks to see if the operation has been cancelled prior to
		 * starting. If it has, it fails with a OperationCancelledException. 2. It
		 * starts a thread to process the run() method. It then waits for either
		 * the operation to complete, or the timeout to expire. If the timeout
		 * expires, it fails with a InterruptedFailure. 3. If the operation is
		 * completed due to an exception, it fails with an ExecutionFailure (part of
		 * which is the original exception).
		 */
		thread = new Thread() {
			@Override
			public void run() {
				try {
					// First check to see if operation was cancelled prior to
					// starting.
					synchronized (stateLock) {
						// cancel() sets cancelled while holding stateLock, so this check and the
						// move to state 1 cannot interleave with it.
						if (cancelled) {
							throw new OperationCancelledException(
									"Operation cancelled prior to starting.");
						}
						state = 1;
					}

					// State 1 has no case in updateStatusFromState, so listeners get no update
					// here.
					updateStatusFromState();

					// Next, run the operation on its own thread, then wait
					// until it
					// either finishes, or it times out.
					runWithTimeout(timeout);
					synchronized (stateLock) {
						state = 17;
						// Wakes a cancel() caller waiting on stateLock. Every final branch below
						// does the same.
						stateLock.notify();
					}

					updateStatusFromState();

				} catch (InterruptedFailure intFailure) {
					synchronized (stateLock) {
						state = 18;
						stateLock.notify();
					}
					// throwIfFailed() unwraps this cause and rethrows InterruptedFailure or
					// OperationCancelledException directly.
					failure = new ExecutionFailure(intFailure);
					updateStatusFromState();
				} catch (OperationCancelledException opCancelled) {
					// This could be thrown after cancelled prior to starting in
					// step 1
					// or after a cancellation while running in step 2.
					synchronized (stateLock) {
						state = 20;
						stateLock.notify();
					}
					failure = new ExecutionFailure(opCancelled);
					updateStatusFromState();
				} catch (Throwable failed) {
					synchronized (stateLock) {
						state = 18;
						stateLock.notify();
					}
					failure = new ExecutionFailure(failed);
					updateStatusFromState();
				} finally {
					// Listeners get completed() before the vector is dropped. After that, add and
					// remove are no-ops.
					finish();
					synchronized (listenerLock) {
						listeners = null;
					}
				}
			}
		};
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	/**
	 * Runs the operation on a separate thread and waits until it completes,
	 * fails, is cancelled or the timeout expires.
	 *
	 * @param timeout
	 * @throws Throwable
	 */
	private void runWithTimeout(long timeout) throws Throwable
	{
		// Start the operation on a separate thread.
		runner = new OperationRunner(new CompletionListener() {

			/**
			 * Called when operation completes.
			 */
			@Override
			public void completed() {
				// completed() and failed() run on the runner's thread.
				synchronized (listenerLock) {
					done = true;
					listenerLock.notify();
				}
			}

			/**
			 * Called when operation fails.
			 */
			@Override
			public void failed(Throwable e) {
				synchronized (listenerLock) {

					failure = new ExecutionFailure(e);
					done = true;
					listenerLock.notify();
				}
			}
		}) {
			@Override
			public void execute() throws Throwable {
				AsyncOperation.this.run();
			}
		};

		// Wait in this thread until one of three things occurs:
		// 1 - operation is cancelled (by AsyncOperation.cancel())
		// 2 - operation completes or fails
		// 3 - the timeout passes

		// Note: operation can keep running after the timeout,
		// since it is not interrupted.
		synchronized (listenerLock) {
			if (cancelled) {
				throw new OperationCancelledException(
						"operation was cancelled before starting");
			}

			// Started while listenerLock is held, so completed() or failed() cannot notify before
			// this thread waits. wait() releases the lock, so the notify is not lost.
			runner.start();
			// Wait for operation to complete, be cancelled, or timeout occurs.
			if (timeout > 0) {
				deadline = System.currentTimeMillis() + timeout;
				// Returns on notify or expiry. The done and cancelled flags below tell which one
				// happened.
				listenerLock.wait(timeout);
			} else {
				listenerLock.wait();
			}

			// At this point, if neither completed(), failed(), nor cancel()
			// have been
			// called, then the operation has timed out.
			if (done) {
				if (failure != null) {
					throw failure.getCause();
				}
			} else {
				if (cancelled) {
					throw new OperationCancelledException(
							"operation was cancelled after starting");
				} else {
					// run() is not interrupted. Setting cancelled lets a run() that polls the flag
					// stop on its own.
					cancelled = true;
					throw new InterruptedFailure("operation timed out after " +
							timeout + " milliseconds");
				}
			}
		}
	}

	/**
	 * This method is used to notify any listeners about the status of the
	 * Operation.
	 *
	 * @param message
	 */
	protected void notifyUpdate(String message) {
		// The updating flag lets finish() wait for an update in progress before closing the
		// listeners.
		synchronized (updateLock) {
			if(listenersClosed) {
				return;
			}
			updating = true;
		}
		try {

			this.statusMessage = message;

			// Read once so every listener gets the same state with this message.
			int tmpState = state;

			Enumeration e = listeners.elements();

			while (e.hasMoreElements()) {
				ProgressListener listener = (ProgressListener)e.nextElement();
				try {
					// One listener throwing is logged and does not stop the others.
					listener.onProgress(tmpState, message);
				}
				catch (Throwable ex) {
					Log2.error("AsynchronousOperationListener::update", ex);
				}
			}
		} finally {
			synchronized (updateLock) {
				updating = false;
				updateLock.notify();
			}

		}
	}

	/**
	 * Waits for an in-progress notifyUpdate, then closes listeners. From then on, notifyUpdate
	 * returns without calling anyone.
	 */
	private void finish() {
		synchronized(updateLock) {
			if(updating) {
				try {
					updateLock.wait();
				} catch (InterruptedException ex) {
				}
			}
			listenersClosed = true;
		}
		Enumeration e = listeners.elements();
		while (e.hasMoreElements()) {
			ProgressListener listener = (ProgressListener)e.nextElement();
			try {
				listener.onComplete();
			}
			catch (Throwable ex) {
				Log2.error("AsynchronousOperationListener::completed", ex);
			}
		}

	}

	/**
	 * Only final states (17, 18, 20) produce a message. States 0 and 1 send nothing.
	 */
	protected void updateStatusFromState() {
		switch (getState()) {
		case 17:
			notifyUpdate(Messages.getString("message.asyncOperationSuccess"));
			break;
		case 18:
			notifyUpdate(Messages.getString("message.asyncOperatioFailed"));

			break;
		case 20:
			notifyUpdate(Messages.getString("message.asyncOperationCancelled"));
		}
	}

	/**
	 * You cannot call cancel from within complete() or update(), because the
	 * cancel attempt would block waiting for the thread it is called on.
	 */
	public void cancel() {
		// Check to make certain we aren't cancelling this method from
		// within complete or update. This is not supported.
		if (Thread.currentThread() == thread) {
			throw new IllegalStateException(
					"cancel() cannot be called within complete() callback");
		}
		if (runner != null && Thread.currentThread() == runner.getThread()) {
			throw new IllegalStateException(
					"cancel() cannot be called within update() callback");
		}
		synchronized (stateLock) {
			// Bit 0x10 is set in 17 (0x11), 18 (0x12) and 20 (0x14) but not in 0 or 1. Only an
			// unfinished operation is cancelled and waited on.
			if ((state & 0x10) == 0) {
				// Set this to cancelled, and wake the waiting operation thread.
				synchronized (listenerLock) {
					cancelled = true;
					listenerLock.notify();
				}
				// Wait until the operation thread sets the final state.
				try {
					// Holding stateLock keeps the operation thread from setting its final state
					// until this wait releases it. Its notify then ends the wait.
					stateLock.wait();
				} catch (InterruptedException ex) {
					// Not much can be done in this situation -
				}
			}
		}
	}

	public int getState() {
		return state;
	}

	/**
	 * Retrieves the result of the operation. Throws an exception if
	 * an error occurred while performing the operation.
	 *
	 * @return Return value from the operation.
	 */
	public abstract Object getResult() throws ExecutionFailure,
			OperationCancelledException, InterruptedFailure;

	/**
	 * Method to be implemented by subclasses. This method does the actual work
	 * for the operation.
	 *
	 * The run method should check the cancelled flag regularly.
	 *
	 * @throws Throwable
	 *             If an error occurs, the operation fails.
	 */
	protected abstract void run() throws Throwable;

	/**
	 * Throws an error if the asynchronous operation threw an error. If the cause
	 * of the failure is a OperationCancelled or InterruptedFailure, then that
	 * exception is thrown. Otherwise, an ExecutionFailure is thrown.
	 *
	 * @throws ExecutionFailure
	 *             When the asynchronous operation failed to complete.
	 * @throws OperationCancelledException
	 *             The operation was cancelled prior to starting, or after an
	 *             attempted cancellation before completion.
	 * @throws InterruptedFailure
	 *             The operation did not complete prior to timeout expiration.
	 */
	protected void throwIfFailed()
			throws ExecutionFailure, OperationCancelledException,
			InterruptedFailure {
		// No failure means the operation completed or has not finished yet.
		if (failure != null) {
			if (failure.getCause() instanceof InterruptedFailure) {
				throw (InterruptedFailure)failure.getCause();
			}
			else if (failure.getCause() instanceof OperationCancelledException) {
				throw (OperationCancelledException)failure.getCause();
			}
			else {
				throw failure;
			}
		}
	}

	public void addListener(ProgressListener listener) {
		synchronized (listenerLock) {
			if (listener == null) {
				throw new IllegalArgumentException(
						"AsynchronousOperationListener cannot be null.");
			}
			// Only add the listeners, if the operation hasn't finished yet.
			if (listeners != null) {
				listeners.addElement(listener);
			}
		}
	}

	public void removeListener(ProgressListener listener) {
		synchronized (listenerLock) {
			if ((listener != null) && (listeners != null)) {
				listeners.removeElement(listener);
			}
		}
	}


	public long getTimeout() {
		return timeout;
	}

	public long getRemainingTime() {
		// Before start, deadline is 0, so the result is the timeout, or -1 if none. After start it
		// is the ms left, floored at 0: timeout 5000, started 2000 ms ago, gives 3000.
		return (deadline == 0 ? (timeout > 0 ? timeout : -1) : Math.max(0,
				deadline - System.currentTimeMillis()));
	}

}
