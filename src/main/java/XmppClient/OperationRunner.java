package XmppClient;

/**
 * Runs execute on a thread of its own and tells the listener whether it completed or failed.
 */
public abstract class OperationRunner {
	private final CompletionListener listener;
	private Thread thread;

	public OperationRunner(CompletionListener listener) {
		this.listener = listener;
	}

	public abstract void execute() throws Throwable;

	public void start() {
		thread = new Thread() {
			public void run() {
				try {
					execute();
				} catch (Throwable e) {
					listener.failed(e);
					return;
				}
				listener.completed();
			}
		};
		thread.start();
	}

	public Thread getThread() {
		return thread;
	}
}
