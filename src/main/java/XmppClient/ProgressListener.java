package XmppClient;

/**
 * Told of an operation's state changes, then once of its end.
 */
public interface ProgressListener {
	void onProgress(int state, String message);

	void onComplete();
}
