/*
 * Starts a data-wipe task with a timeout and a listener, and later reports whether it wiped.
 * isWiped must follow startWipe, and it rethrows the task's failure.
 */
package unnamed;

import XmppClient.AsyncOperation;
import XmppClient.ProgressListener;

public class WipeDataHelper {

    private AsyncOperation task;

    public AsyncOperation startWipe(final long timeout, ProgressListener listener) {
        task = new WipeDataTask();
        task.addListener(listener);
        task.start(timeout);
        return task;
    }

    public boolean isWiped() throws Throwable {
        final Object result = task.getResult();
        return ((Boolean) result).booleanValue();
    }

}
