/*
 * Builds and starts a SubscriptionTask for one of three request forms, normalizing the phone
 * number first. It keeps the newest task so getConnection can return that task's Account2.
 */
package unnamed;

import XmppClient.AsyncOperation;
import XmppClient.ProgressListener;
import util.StringUtils;

public class SubscriptionServiceFactory implements RequestFactory {

    private AsyncOperation task;

    @Override
    public AsyncOperation createRequest(String phone, String imei, String nonce, String code, long timeout, ProgressListener listener, int mcc, int mnc) {
        task = new SubscriptionTask(StringUtils.normalize(phone), imei, nonce, code, mcc, mnc);
        task.addListener(listener);
        task.start(timeout);
        return task;
    }

    @Override
    public AsyncOperation createRequest(String phone, String imei, String value, long timeout, ProgressListener listener, int mcc, int mnc) {
        task = new SubscriptionTask(StringUtils.normalize(phone), imei, value, mcc, mnc);
        task.addListener(listener);
        task.start(timeout);
        return task;
    }

    /**
     * The phone-only form creates a task that skips registration and only fetches the
     * subscription.
     */
    @Override
    public AsyncOperation createRequest(String phone, long timeout, ProgressListener listener, int mcc, int mnc) {
        task = new SubscriptionTask(StringUtils.normalize(phone), mcc, mnc);
        task.addListener(listener);
        task.start(timeout);
        return task;
    }

    @Override
    public Account2 getConnection() throws Throwable {
        return (Account2) task.getResult();
    }
}
