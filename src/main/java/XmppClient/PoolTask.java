package XmppClient;

import util.SettingsMap;

/**
 * Queue entry pairing a Task with the scheduling data that ThreadPool.takeNextTask() reads.
 */
class PoolTask {

	// Unique ID generation
	private static long idCounter = -1;

	/**
	 * Guards the static counter, so ids are unique across all pools and submitting threads.
	 */
	private static Object idLock = new Object();

	protected long id = -1;

	// 2 high, 1 medium (default, may have a due time), 0 low
	protected int priority = 1;

	protected long submitTime = 0;

	protected long dueTime = 0; // Time at which the task is due

	// Used for low priority tasks to delay their selection
	protected DelayFunction delayFunction = null;

	// A medium priority task is started once the time left until
	// it is due is less than this window.
	protected int windowLength = 0;

	protected Task task = null;

	SettingsMap settings = null;
	// A label used for logging purposes
	String label = null;

	/**
	 * Creates a new PoolTask
	 *
	 * @param t
	 *            Task to associate with this PoolTask
	 * @param priority
	 *            Integer value for priority of this PoolTask
	 * @param dueTime
	 *            If set to 0, then the task is
	 *            due immediately. If some positive number, then gives the time
	 *            at which
	 *            the task is due (i.e. the earliest time at which the task
	 *            can be started. If dueTime is some negative value,
	 *            it indicates the relative time after the time at which
	 *			this PoolTask is created. I.e. a dueTime value of
	 *            -10000 indicates the task is due 10 seconds after this
	 *            PoolTask is actually created.
	 *            A dueTime should only be set if
	 *            the Pool Task is submitted with priority 1.
	 *            For any other priority, dueTime should be set to 0;
	 */
	public PoolTask(String label, Task t, SettingsMap settings, int priority,
			long dueTime, int windowLength) {
		// Check inputs for validity
		if (t == null) {
			throw new IllegalArgumentException("Task may not be null");
		}
		if ( (priority != 0) &&
				(priority != 1) &&
				(priority != 2)) {
			throw new IllegalArgumentException("Illegal priority value: " +
					priority);
		}
		// Only medium priority may carry a due time. Priorities 0 and 2 require 0.
		if ((dueTime != 0) &&
				(priority != 1)) {

			throw new IllegalArgumentException("Illegal due time value " +
					dueTime + " for priority " + priority);

		}
		// windowLength 0 means a medium task is taken only once it is due.
		if (windowLength < 0) {
			throw new IllegalArgumentException("Illegal windowLength value " +
					windowLength);
		}

		this.label = label;
		task = t;
		this.settings = settings;
		this.priority = priority;
		this.id = nextId();

		submitTime = System.currentTimeMillis();
		if (dueTime >= 0) {
			this.dueTime = dueTime;
		}
		else {
			// A negative value is relative to now: -10000 submitted at time T becomes T + 10000.
			this.dueTime = -1 * dueTime + System.currentTimeMillis();
		}
		// With window 500, a task due in 300 ms is taken at once. A task due in 800 ms waits.
		this.windowLength = windowLength;
	}

	/**
	 * @return The next available Unique id for use in creating a new Task.
	 */
	private long nextId() {
		synchronized (idLock) {
			long id = idCounter;
			idCounter++;
			return id;
		}
	}

	// Notifies the task that it has been cancelled.
	public void execute() {
		// The cancellation notice, not the work. Work runs through execute(SettingsMap).
		task.execute();
	}
}
