package unnamed;

import XmppClient.AsyncOperation;
import XmppClient.ExecutionFailure;
import XmppClient.InterruptedFailure;
import XmppClient.OperationCancelledException;
import XmppClient.ProgressListener;

/**
 * Proves the number by SMS: an MsisdnVerifier asks the service to send the code and waits for it.
 */
class StickerRequest implements Authenticator {
    private MsisdnVerifier verifier;

    @Override
    public AsyncOperation start(String msisdn, String imei, long timeout, ProgressListener listener) {
        verifier = new MsisdnVerifier(msisdn, imei);
        verifier.addListener(listener);
        verifier.start(timeout);
        return verifier;
    }

    /**
     * The verifier's own failures come out as themselves, so the caller can tell them apart.
     */
    @Override
    public boolean isAuthenticated() throws AuthException, TimeoutFailure, ExecutionFailure,
            OperationCancelledException, InterruptedFailure {
        try {
            return Boolean.TRUE.equals(verifier.getResult());
        } catch (ExecutionFailure e) {
            if (e.getCause() instanceof AuthException) {
                throw (AuthException) e.getCause();
            }
            throw e;
        }
    }

    @Override
    public String getActivationCode() {
        return verifier.finish();
    }

    @Override
    public String getServerActivationCode() {
        return verifier.getVerificationCode();
    }
}
