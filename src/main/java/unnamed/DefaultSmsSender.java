package unnamed;

import XmppClient.AsyncOperation;
import XmppClient.ExecutionFailure;
import XmppClient.InterruptedFailure;
import XmppClient.OperationCancelledException;
import XmppClient.ProgressListener;

import net.jalvovia.InvitationService;

/**
 * Sends the message with the application's InvitationService.
 */
public class DefaultSmsSender implements SmsSender {
	private AsyncOperation task;

	@Override
	public AsyncOperation send(final String number, final String text, long timeout, ProgressListener listener) {
		task = new AsyncOperation() {
			@Override
			protected void run() throws Throwable {
				((InvitationService) ServiceLocator.create(InvitationService.class)).sendSms(number, text);
			}

			@Override
			public Object getResult() throws ExecutionFailure, OperationCancelledException, InterruptedFailure {
				throwIfFailed();
				return null;
			}
		};
		task.addListener(listener);
		task.start(timeout);
		return task;
	}

	@Override
	public void complete() throws ExecutionFailure, OperationCancelledException, InterruptedFailure {
		task.getResult();
	}
}
