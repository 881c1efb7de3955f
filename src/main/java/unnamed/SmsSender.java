package unnamed;

import XmppClient.AsyncOperation;
import XmppClient.ExecutionFailure;
import XmppClient.InterruptedFailure;
import XmppClient.OperationCancelledException;
import XmppClient.ProgressListener;

/**
 * Sends one text message in the background; complete() waits for it and reports its failure.
 */
public interface SmsSender {
	AsyncOperation send(String number, String text, long timeout, ProgressListener listener);

	void complete() throws ExecutionFailure, OperationCancelledException, InterruptedFailure;
}
