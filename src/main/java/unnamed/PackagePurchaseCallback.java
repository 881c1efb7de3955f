/*
 * Reacts to the end of a package purchase by waiting on it and setting a numeric state of the
 * owner from the outcome.
 */
package unnamed;

import XmppClient.OperationCancelledException;
import XmppClient.ProgressListener;

class PackagePurchaseCallback implements ProgressListener {
    final InviteContactModel     owner;
    final SmsSender purchase;

    PackagePurchaseCallback(InviteContactModel owner,
            SmsSender purchase) {
        this.owner = owner;
        this.purchase = purchase;
    }

    @Override
    public void onProgress(int percentCompleted, String msg) {

    }

    @Override
    public void onComplete() {
        // Success gives state 7, cancellation 4 and any other throwable 5.
        try {
            // wait until purchase is complete
            purchase.complete();
            // purchase completed, let's move on
            owner.setState(7);
        } catch (OperationCancelledException e) {
            owner.setState(4);
        } catch (Throwable failed) {
            owner.setState(5);
        }

    }

}
