package XmppClient;

/**
 * Told how an OperationRunner's work ended.
 */
public interface CompletionListener {
	void completed();

	void failed(Throwable e);
}
