/*
 * Wipes application data as an asynchronous operation through ApplicationControl from the
 * ServiceLocator, and returns the outcome as a Boolean.
 */
package unnamed;

import XmppClient.AsyncOperation;
import XmppClient.ExecutionFailure;
import XmppClient.InterruptedFailure;
import XmppClient.OperationCancelledException;

public class WipeDataTask extends AsyncOperation {

    private boolean wiped;

    public WipeDataTask() {
    }

    @Override
    protected void run() throws Throwable {
        // A task already cancelled when run starts skips the wipe, so wiped stays false.
        if (!this.cancelled) {
            wiped = ((ApplicationControl) ServiceLocator.create(ApplicationControl.class)).wipeData();
        }
    }

    @Override
    public Object getResult() throws ExecutionFailure,
            OperationCancelledException, InterruptedFailure {
        // Rethrows a failure or cancellation recorded for the task before returning the flag.
        throwIfFailed();
        return Boolean.valueOf(wiped);
    }

}
