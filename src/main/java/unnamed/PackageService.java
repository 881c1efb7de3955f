/*
 * Declares package operations: factories for subscribe and purchase operations that take a timeout
 * and a progress listener, plus reading and refreshing the package list. Both list methods surface
 * operation failures.
 */
package unnamed;

import XmppClient.AsyncOperation;
import XmppClient.ExecutionFailure;
import XmppClient.InterruptedFailure;
import XmppClient.OperationCancelledException;
import XmppClient.ProgressListener;

public interface PackageService {

    AsyncOperation createSubscribeTask(String msisdn, long timeout,
            ProgressListener progressListener);

    AsyncOperation createPurchaseTask(String msisdn, Result manggaPackage,
            long timeout, ProgressListener progressListener);

    Result[] getPackages() throws ExecutionFailure,
            OperationCancelledException, InterruptedFailure;

    void refreshPackages() throws ExecutionFailure,
            OperationCancelledException, InterruptedFailure;

}
