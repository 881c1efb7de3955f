package unnamed;

import XmppClient.AsyncOperation;
import XmppClient.ProgressListener;
import net.jalvovia.ConnectionParams;

/**
 * Asks the subscriber check which of the given numbers are registered; getSubscriptions gives
 * them once the returned operation completed.
 */
public interface ContactLookupService extends SubscriptionList {

    AsyncOperation lookup(String numbers, String user, String password, long timeout,
            ProgressListener listener, ConnectionParams params);
}
