package unnamed;

import XmppClient.AsyncOperation;
import XmppClient.ExecutionFailure;
import XmppClient.InterruptedFailure;
import XmppClient.OperationCancelledException;
import XmppClient.ProgressListener;

/**
 * Proves that the user holds a phone number: start sends the request, and once the operation has
 * completed the outcome and the codes of the exchange can be read.
 */
public interface Authenticator {
    AsyncOperation start(String msisdn, String imei, long timeout, ProgressListener listener);

    boolean isAuthenticated() throws AuthException, TimeoutFailure, ExecutionFailure,
            OperationCancelledException, InterruptedFailure;

    /** The code the user received. */
    String getActivationCode();

    /** The code the service sent along with its answer. */
    String getServerActivationCode();
}
