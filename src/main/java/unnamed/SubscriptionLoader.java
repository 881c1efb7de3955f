package unnamed;

import XmppClient.InterruptedFailure;
import XmppClient.ProgressListener;

/**
 * Finishes a registration once the subscription service has answered: the account's credentials
 * go to the model, which is then registered; a request that timed out or failed leaves it in the
 * matching error state.
 */
class SubscriptionLoader implements ProgressListener {
    final RegistrationModel model;
    final RequestFactory factory;
    final String phoneNumber;

    SubscriptionLoader(RegistrationModel model, RequestFactory factory, String phoneNumber) {
        this.model = model;
        this.factory = factory;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onProgress(int state, String message) {
    }

    @Override
    public void onComplete() {
        model.pendingTask = null;

        synchronized (model.lock) {
            try {
                model.userCredentials = factory.getConnection();
                registered();
                model.setState(16);
            } catch (InterruptedFailure e) {
                model.setState(14);
            } catch (Throwable e) {
                Log2.error("Registration failed", e);
                failed();
            }
        }
    }

    /** Called with the credentials in the model, before it is registered. */
    void registered() {
    }

    void failed() {
        model.setState(15);
    }
}
