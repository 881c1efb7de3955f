package XmppClient;

/**
 * A function used to determine how long a task submitted to a thread
 * pool should be delayed before executing.
 */
public interface DelayFunction {
	
	/**
	 * Determines how many milliseconds a submitted task should be delayed (from the
	 * timeSubmitted parameter) before executing.  If the return value is 0 or less,
	 * the threadPool may select this for execution at any time.
	 * 
	 * @param timeSubmitted Time that this given task was submitted to the thread pool.
	 * @return
	 */
	public long getDelay(long timeSubmitted);
	
}
