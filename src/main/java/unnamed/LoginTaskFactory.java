/*
 * Starts an XmppLoginTask with the given credentials, listener and timeout. It keeps the newest
 * task so awaitLoginResult can return that task's stream-error outcome.
 */
package unnamed;

import XmppClient.AsyncOperation;
import XmppClient.ExecutionFailure;
import XmppClient.InterruptedFailure;
import XmppClient.OperationCancelledException;
import XmppClient.ProgressListener;
import xmpp.stream.ErrorState;

public class LoginTaskFactory {

    private AsyncOperation task;

    public AsyncOperation createLoginTask(String username, String password, long timeout, ProgressListener listener) {
        task = new XmppLoginTask(username, password);
        task.addListener(listener);
        task.start(timeout);
        return task;
    }

    /**
     * Reads the task created most recently, so it must follow createLoginTask. Each new login
     * replaces the task whose result is returned.
     */
    public ErrorState.StreamError awaitLoginResult() throws ExecutionFailure, OperationCancelledException, InterruptedFailure {
        return (ErrorState.StreamError) task.getResult();
    }

}
