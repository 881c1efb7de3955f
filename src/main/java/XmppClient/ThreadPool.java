package XmppClient;

import java.util.Enumeration;
import java.util.Vector;

import unnamed.Log2;
import util.SettingsMap;

/**
 * This class is used to execute a small number of fixed Threads that wait on a
 * queue and only run a queued Task if one is available. The Thread pool will
 * only be allowed to run threadCount number of task simultaneously, any tasks
 * put into the queue beyond this, will have to wait until one of the running
 * task has finished.
 */
public class ThreadPool {

	/**
	 * Takes tasks from the queue and runs them on its own thread.
	 */
	private class Worker implements Runnable {

		private volatile long lastStart; // time at which the current task started, or -1

		private final Object lock = new Object();

		private PoolTask currentTask = null;

		/**
		 * This method gets the next Task, and runs it (in the
		 * thread that calls this method).
		 */
		public void run() {
			String label = "default";
			while (true) {
				try {

					// Blocks until a task is ready. Returns null only after shutdown.
					PoolTask next;
					synchronized (ThreadPool.this.lock) {
						next = takeNextTask();
						synchronized (lock) {
							currentTask = next;
						}
					}

					if (currentTask != null) {
						label = currentTask.label;
						// pendingCount counts queued tasks. submit increments it; this line and
						// cancelTask decrement it.
						pendingCount--;
						lastStart = System.currentTimeMillis();
						if (debug) {
							Log2.trace("Threadpool: " + name +
									", starting task: " + label);
						}
						// Runs without the worker lock, so cancel() from another thread can call
						// Task.execute() while this runs.
						currentTask.task.execute(currentTask.settings);
						lastStart = -1;
					}
				} catch (Throwable t) {
					// Catching Throwable keeps this worker alive for the next task.
					System.gc();
					Log2.error(
							"Threadpool: " + name +
							", unexpected error executing task: " + label, t);
				}
				if (debug) {
					Log2.trace("Threadpool: " + name + ", finished task: " + label);
				}
				synchronized (lock) {
					currentTask = null;
				}
				lastStart = -1;
				label = "unset";
				// Shutdown is seen only between tasks, never during one.
				if (shutdown) {
					break;
				}
			}
		} // method run

		/**
		 * Cancels the current task. If the Worker is not currently running a task,
		 * this method has no effect.
		 */
		public void cancel() {

			synchronized (lock) {
				if (currentTask != null) {
					// Called on the cancelling thread while holding the worker lock. The task must
					// stop itself.
					currentTask.execute();
				}
			}
		}

		public long getTaskId() {
			synchronized (lock) {
				if (currentTask != null) {
					return currentTask.id;
				}
			}
			return -1;
		}
	} // end subclass Worker

	private boolean debug = false;

	private String name = "default";

	private Object lock = new Object();

	private Vector queue;

	private Vector workers;

	private boolean shutdown;

	private int size;

	private volatile int pendingCount = 0;

	// This constructor will create a ThreadPool with threadCount
	// number of threads waiting for Tasks to run
	public ThreadPool(String name, int threadCount) {
		if (debug) {
			Log2.trace("Starting threadPool: " + name + ", with threads: " +
					threadCount);
		}
		this.name = name;
		queue = new Vector();
		shutdown = false;
		// A count below 1 is raised to 1, so the pool always has a worker.
		if (threadCount < 1) {
			threadCount = 1;
		}
		size = threadCount;
		Worker w;
		workers = new Vector();

		for (int i = 0; i < size; i++) {
			w = new Worker();
			workers.addElement(w);
			Thread t = new Thread(w);
			t.setName(name + "-" + (i + 1));
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
		}
	}

	public ThreadPool(String name) {
		this(name, 1);
	}

	public long submit(String label, Task task) {
		return submit(label, task, null, 1,
				0, 0);
	}

	/**
	 * Adds a Task to the queue to be executed when the next thread is
	 * free. THROWS IllegalArgumentException if task is null
	 *
	 * @param task
	 *            Task to be executed
	 * @param settings
	 *            Settings passed to the task when it is executed
	 * @param priority
	 *            Integer value for priority of this PoolTask
	 * @param dueTime
	 *            If set to 0, then the task is
	 *            due immediately. If some positive number, then gives the time
	 *            at which
	 *            the task is due (i.e. the earliest time at which the task
	 *            can be started. If dueTime is some negative value,
	 *            it indicates the relative time after the time at which
	 *            this PoolTask is created. I.e. a dueTime value of
	 *            -10000 indicates the task is due 10 seconds after this
	 *            PoolTask is actually created.
	 */
	public long submit(String label, Task task, SettingsMap settings,
			int priority, long dueTime, int windowLength) {
		if (debug) {
			if (shutdown) {
				Log2.error("ThreadPool has been shutdown");
			}
			else {
				Log2.trace("ThreadPool: " + name + ", adding label: " + label +
						", current task times: " + describeWorkers());
			}
		}
		PoolTask pt;

		// nextId does its own synchronization
		pt = new PoolTask(label, task, settings, priority, dueTime, windowLength);

		// Ensure only one thread tries to modify the queue at a single time
		synchronized (lock) {
			queue.addElement(pt);
			pendingCount++;
			// notifyAll also wakes workers in a timed wait for a task not yet due, so they
			// re-evaluate the queue.
			lock.notifyAll();
		}
		

		// This id is what cancelTask accepts.
		return pt.id;
	}

	private String describeWorkers() {
		StringBuffer sb = new StringBuffer();
		Worker worker;
		long l = System.currentTimeMillis();

		synchronized (workers) {
			for (int i = 0; i < workers.size(); i++) {
				worker = (Worker)workers.elementAt(i);
				long workerStart = worker.lastStart;
				sb.append("Worker: " + i);
				// lastStart is -1 when idle. Otherwise this shows ms spent on the current task.
				if (workerStart > 0) {
					sb.append(": " + String.valueOf(l - workerStart) + ".");
				}
				else {
					sb.append(": no task.");
				}
			}
		}

		return sb.toString();
	}

	/**
	 * A queued task is removed and notified. A running task is only notified and keeps running
	 * until it stops itself. Returns false if the id is in neither place. Takes the pool lock,
	 * then each worker's lock.
	 */
	public boolean cancelTask(long taskId) {
		synchronized (lock) {
			PoolTask pt;
			for (int i = 0; i < queue.size(); ++i) {
				pt = (PoolTask)queue.elementAt(i);

				if (pt.id == taskId) {
					queue.removeElementAt(i);
					pendingCount--;
					pt.execute();
					return true;
				}
			}

			// Taskid not in the queue, check if it is currently running.
			Worker w;
			for (int i = 0; i < workers.size(); i++) {
				w = (Worker)workers.elementAt(i);

				if (w.getTaskId() == taskId) {
					w.cancel();
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Removes the next task to run from the task queue, waiting until one is
	 * ready. This is only invoked from the Worker's run() method.
	 *
	 * High priority (2) tasks are taken first, before any other task in the
	 * queue. If two high priority tasks exist, the one submitted first is
	 * selected.
	 *
	 * Of the medium priority (1) tasks, the one with the earliest due time is
	 * taken once it is due, or due within its window length.
	 *
	 * Low priority (0) tasks are taken only if no other task is ready to
	 * execute. A low priority task with a delay function is taken only once
	 * the function returns 0 or less.
	 *
	 * @return The task to execute, or null if the pool was shut down.
	 */
	private PoolTask takeNextTask() {

		while (true) {

			synchronized (lock) {
				long minDue = -1;
				long delay = -1;
				int minIndex = -1;
				int hiIndex = -1;
				if (!queue.isEmpty()) {
					PoolTask currTask, minTask, hiTask;
					int index = -1;
					int minTaskIndex = -1;
					minTask = null;
					int currentIndex;
					for (Enumeration e = queue.elements();
							e.hasMoreElements();
							) {
						currentIndex = ++index;
						currTask = (PoolTask)e.nextElement();

						// Tasks are appended, so the first high priority task found is the
						// earliest submitted.
						if (currTask.priority == 2) {
							// If any high priority tasks, then return the first one
							hiIndex = currentIndex;
							break;
						}
						if (currTask.priority == 0) {
							// For low priority task, the first available is
							// executed. If delay function exists, it is available
							// once its delay is 0 or less; otherwise the shortest
							// delay is remembered for waiting.
							if (minIndex != -1) {
								// Only the first available low task is kept. Later ones are
								// skipped without evaluating their delay.
								continue;
							}

							if (currTask.delayFunction != null) {
								delay = currTask.delayFunction.getDelay(currTask.submitTime);
								if (delay <= 0) {
									minIndex = currentIndex;
								}
								else if (minDue <= 0) {
									minDue = delay;
								}
								else {
									minDue = Math.min(delay, minDue);
								}
								continue;
							}
							else {
								minIndex = currentIndex;
								continue;
							}

						}
						// For medium priority tasks, the one with the earliest
						// due time is selected.
						if ( (minTask != null) &&
								(currTask.dueTime >= minTask.dueTime)) {
							continue; // use minTask variable
						}

						minTask = currTask;
						minTaskIndex = currentIndex;
					} // for each task in the queue
					if (hiIndex >= 0) {
						hiTask = (PoolTask)queue.elementAt(hiIndex);
						queue.removeElementAt(hiIndex);
						return hiTask;
					}
					if (minTask != null) {
						// Time left until the task is due
						long taskDue = 0;
						if (minTask.dueTime > 0) {
							// Due in 1500 ms with window 2000: 1500 < 2000, so it is taken now.
							// With window 1000, the worker waits up to 1500 ms.
							taskDue = Math.max(0, minTask.dueTime -
									System.currentTimeMillis());
						}
						// If taskDue is 0 or within the window, return the task
						if ( (taskDue == 0) ||
								(taskDue < minTask.windowLength)) {
							queue.removeElementAt(minTaskIndex);
							return minTask;
						}
						if ( (minDue < 0) || (taskDue < minDue)) {
							minDue = taskDue;
						}

					}
					if (minIndex >= 0) {
						// No high or ready medium task, take the low priority one.

						PoolTask pt;

						pt = (PoolTask)queue.elementAt(minIndex);
						queue.removeElementAt(minIndex);
						return pt;
					}

				}

				// If no tasks to run, go to sleep. Or if the task isn't ready to
				// run, go to sleep until it may be ready. If other tasks are
				// added, submit sends a notifyAll so that this doesn't wait
				// too long.
				try {
					// -1 means nothing to time, so wait until submit notifies. Otherwise sleep at
					// most until the earliest candidate may be ready.
					if (minDue < 0) {
						lock.wait();
					}
					else {
						lock.wait(minDue);
					}
				} catch (InterruptedException ex) {
				} // catch block

				// Check to see if the ThreadPool was shutdown - if so, return a
				// null
				// indicating that the thread should exit.
				if (shutdown) {
					return null;
				}

			} // synchronized block

		} // while true

	}
}
