/*
 * Maps the outcome of a subscription lookup onto a numeric state of the owner once the operation
 * reports completion.
 */
package unnamed;

import XmppClient.InterruptedFailure;
import XmppClient.OperationCancelledException;
import XmppClient.ProgressListener;

class PackageCheckCallback implements ProgressListener {

    final InviteContactModel     owner;
    final SubscriptionList subscriptions;

    PackageCheckCallback(InviteContactModel owner,
            SubscriptionList subscriptions) {
        this.owner = owner;
        this.subscriptions = subscriptions;
    }

    /**
     * Progress is ignored; only completion changes state.
     */
    @Override
    public void onProgress(int percentCompleted, String msg) {
    }

    @Override
    public void onComplete() {
        try {
            // Reading the subscriptions surfaces the operation's outcome. A non-empty list gives
            // state 10 and an empty one 4; cancellation gives 1, interruption 9 and any other
            // throwable 5.
            if (subscriptions.getSubscriptions().length > 0) {
                owner.setState(10);
            } else {
                owner.setState(4);
            }
        } catch (OperationCancelledException e) {
            owner.setState(1);
        } catch (InterruptedFailure e) {
            owner.setState(9);
        } catch (Throwable failed) {
            owner.setState(5);
        }
    }

}
