package XmppClient;

/**
 * An operation failed; the cause is what it threw.
 */
public class ExecutionFailure extends Exception {
	public ExecutionFailure(Throwable cause) {
		super(cause);
	}
}
