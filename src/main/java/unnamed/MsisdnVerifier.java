/*
 * Verifies a phone number as an asynchronous operation. run requests verification data from a web
 * service through SmsVerificationRequest, publishes it as a progress update, then waits for
 * incoming SMS messages whose activation code hashes to the expected digest. Callbacks change
 * shared fields and notify lock; run, which holds lock, re-examines those fields each time it
 * wakes. A match sets verified to true, while a service error, timeout or the waiting flag being
 * cleared ends run with an exception. Once obtained, the SMS service is closed in finally.
 */
package unnamed;

import app.services.FileUtilLocator;
import java.security.MessageDigest;
import XmppClient.AsyncOperation;
import XmppClient.ExecutionFailure;
import XmppClient.InterruptedFailure;
import XmppClient.OperationCancelledException;
import XmppClient.ProgressListener;
import util.StringUtils;

public class MsisdnVerifier extends AsyncOperation implements ProgressListener, StickerListener {

    private SmsVerificationRequest smsTask;
    private SmsService smsService;
    private Throwable error;
    /**
     * Holds the hash algorithm, expected hex digest and token salt, in that order, once the
     * request completes.
     */
    private String[] verificationCodes;
    private String verificationCode;
    private String msisdn;
    private String imei;
    private Object lock = new Object();
    private boolean codeRequested = false;
    private boolean codeSent = false;
    /**
     * Cleared by onStickersChanged; once it is false, the next wake-up after the codes exist
     * aborts run with InterruptedFailure.
     */
    private boolean waiting = true;
    private String activationCode;
    private Boolean verified;

    public MsisdnVerifier(String msisdn, String imei) {
        this.msisdn = msisdn;
        this.imei = imei;
    }

    @Override
    protected void run() throws Throwable {

        try {
            smsService = (SmsService) ServiceLocator.create(SmsService.class);
            smsService.setListener(this);
            smsTask = new SmsVerificationRequest(FileUtilLocator.getFileUtil().getProvider(), msisdn, smsService.getPort(), imei);
            smsTask.addListener(this);

            // The task starts while lock is held, so callbacks that synchronize on lock block
            // until run enters wait. Their flags persist, so a notify sent while run is busy is
            // not lost.
            synchronized (lock) {
                smsTask.start(getTimeout());

                while (!cancelled) {
                    // The wait is bounded by the operation's remaining time; when none is left,
                    // run throws InterruptedFailure.
                    long waitNanos = getRemainingTime();
                    if (waitNanos > 0L) {
                        lock.wait(waitNanos);

                        if (error != null) {
                            Log2.error("MSISDN verification failed - unable to complete web service request", error);
                            throw new AuthException();
                        } else if (verificationCodes != null) {
                            // first get the verification codes from the service and send them to the user
                            if (!codeSent) {
                                // The salt is kept as the verification code, and all three fields
                                // are published once as code:algorithm:digest:salt.
                                verificationCode = verificationCodes[2];
                                notifyUpdate("code:" + verificationCodes[0] + ":" + verificationCodes[1] + ":" + verificationCodes[2]);
                                codeSent = true;
                            }

                            if (!waiting) {
                                throw new InterruptedFailure(this.getClass().getName());
                            } else if (codeRequested) {
                                // check the received messages for the correct activation code

                                while (smsService.hasMessages()) {
                                    String messageBody = smsService.nextMessage().getMessage();

                                    // The text after the marker, found case-insensitively, is the
                                    // candidate code; for example, Your Activation Code: 4821
                                    // yields 4821.
                                    int activationCodeIndex = messageBody.toLowerCase().indexOf("activation code:");
                                    if (activationCodeIndex != -1) {
                                        activationCode = messageBody.substring(activationCodeIndex + "activation code:".length()).trim();
                                        Log2.debug("Received activation code");

                                        // The candidate's UTF-8 bytes are hashed with the named
                                        // algorithm, and the result is compared as hex, ignoring
                                        // case, with the expected digest.
                                        MessageDigest messageDigest = MessageDigest.getInstance(verificationCodes[0]);
                                        byte[] digest = messageDigest.digest(activationCode.getBytes("utf-8"));
                                        String expectedDigest = StringUtils.toHex(digest);
                                        if (expectedDigest.compareToIgnoreCase(verificationCodes[1]) == 0) {
                                            Log2.debug("Code verified.  " + verificationCodes[0] + " matches");
                                            verified = new Boolean(true);
                                            return; // Code verified.  signal completion
                                        } else {
                                            Log2.debug("Code not verified.  " + verificationCodes[0] + " does not match");
                                        }
                                    }
                                }
                                // after going through all popped messages, continue to wait
                                codeRequested = false;
                            }
                        }
                    } else {
                        // no time left...
                        throw new InterruptedFailure(this.getClass().getName());
                    }
                }
            }
        } finally {
            if (smsService != null) {
                smsService.close();
            }
        }
    }

    @Override
    public void cancel() {
        // Notifying lock wakes run so it sees cancelled and leaves the loop, with verified still
        // null.
        super.cancel();

        synchronized (lock) {
            lock.notify();
        }
    }

    public String finish() {
        synchronized (lock) {
            // This is the last code read from a message, which is set even if its digest did not
            // match.
            return activationCode;
        }
    }

    public String getVerificationCode() {
        synchronized (lock) {
            return verificationCode;
        }
    }

    @Override
    public Object getResult() throws ExecutionFailure, OperationCancelledException, InterruptedFailure {
        throwIfFailed();

        // The result is null unless a message matched.
        return verified;
    }

    public void onProgress(int statusCode, String status) {
    }

    @Override
    public void onCatalogReady() {
        synchronized (lock) {
            codeRequested = true;
            lock.notify();
        }
    }

    @Override
    public void onComplete() {
        synchronized (lock) {
            try {
                // Any failure from the request is stored in error, for run to log and rethrow as
                // AuthException.
                verificationCodes = (String[]) smsTask.getResult();
            } catch (Throwable ex) {
                error = ex;
            }
            lock.notify();
        }
    }

    @Override
    public void onStickersChanged() {
        synchronized (lock) {
            waiting = false;
            lock.notify();
        }
    }
}
