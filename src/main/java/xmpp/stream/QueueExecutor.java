package xmpp.stream;

import java.util.LinkedList;

import unnamed.Log2;

/**
 * A simple queue executor:
 * 
 * - The runnables are executed on this thread, so they will not occupy the
 * thread who is calling "enqueue".
 * 
 * - Runnables are executed in the order they are enqueued (FIFO), unless
 * placed first with "enqueueFirst".
 * 
 * - The queue is unbounded.
 */
public class QueueExecutor extends Thread {
	/**
	 * Once set, enqueue calls are ignored and the loop ends after the current runnable.
	 */
	boolean stopped = false;

	final LinkedList queue = new LinkedList();

	/** Creates a new instance of QueueExecutor */
	public QueueExecutor() {
	}

	@Override
	public void run() {
		try {
			while (!stopped) {

				Runnable command;
				// Polling and waiting share the queue lock with enqueue, so a notify cannot slip
				// in between an empty check and the wait.
				synchronized (queue) {
					if (stopped) {
						break;
					}
					command = (Runnable) queue.poll();
					if (command == null) {
						queue.wait();
						// After waking, the loop rechecks stopped, so shutdown's notify ends the
						// thread instead of polling again.
						continue;
					}
				}

				try {
					// This runs outside the lock, so enqueue callers are not blocked while a
					// runnable executes.
					command.run();
				} catch (Exception e) {
					// A failing runnable is only logged, so the thread keeps serving the queue.
					Log2.error("Runnable threw exception in executor", e);
				}
			}
		} catch (InterruptedException e) {
			// An interrupt stops the executor for good, and later enqueues are dropped.
			stopped = true;
		}
	}

	/**
	 * After being enqueued, the runnable's run method will be executed by the
	 * thread in the order which they are enqueued.
	 * 
	 * @param command
	 *            An object from type Runnable.
	 */
	public void enqueue(Runnable command) {
		synchronized (queue) {
			if (!stopped) {
				queue.add(command);
				queue.notify();
			}
		}
	}

	/**
	 * Place this command first in the order so it will be executed first
	 * before other commands in the queue.
	 * 
	 * @param command
	 *            An object from type Runnable.
	 */
	public void enqueueFirst(Runnable command) {
		synchronized (queue) {
			if (!stopped) {
				// This jumps ahead of everything already waiting but not of the runnable currently
				// running.
				queue.addFirst(command);
				queue.notify();
			}
		}
	}

	/**
	 * Signal stopping the execution of the thread. The runnable that is
	 * currently being executed will be finished and the rest of the commands
	 * won't be executed anymore.
	 */
	public void shutdown() {
		synchronized (queue) {
			stopped = true;
			queue.notify();
		}
	}
}
