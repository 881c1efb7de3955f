/*
 * Talks to a subscription web service about one phone number. It can register the device first,
 * then it fetches the subscription status and expiry into an Account2 that getResult returns. The
 * constructors that take an imei set needsRegistration, so run calls registerDevice first, which
 * stores a password and token; the phone-only constructor goes straight to fetchSubscription. The
 * cancel flag is checked before each step, and each step reports a progress message. Service
 * replies are plain text starting with "OK:" or "ERR:"; anything else throws a RuntimeException.
 */
package unnamed;

import net.jalvovia.HttpResource;
import net.jalvovia.HttpUrl;
import net.jalvovia.Store;
import net.jalvovia.StreamUtils;
import app.services.FileUtilLocator;
import XmppClient.ExecutionFailure;
import XmppClient.InterruptedFailure;
import XmppClient.OperationCancelledException;
import util.Base642;
import util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Vector;

public class SubscriptionTask extends ServiceRequest {

    protected String msisdn;
    protected final String imei;
    protected final String nonce;
    protected final String code;
    protected final String data;
    /**
     * True for both constructors that take an imei and false for the phone-only one.
     */
    protected boolean needsRegistration;
    protected int mcc;
    protected int mnc;
    protected Account2 account;

    public SubscriptionTask(String msisdn, String imei, String data, int mcc, int mnc) {
        super();
        if (StringUtils.isEmpty(msisdn)) {
            throw new IllegalArgumentException("msisdn must be specified");
        }
        this.msisdn = msisdn;
        this.imei = imei;
        this.data = data;
        this.code = null;
        this.nonce = null;
        this.needsRegistration = true;
        this.mcc = mcc;
        this.mnc = mnc;
    }

    /**
     * Sets nonce and code and leaves data null. The data constructor does the reverse, and
     * registerDevice leaves out whichever fields are null.
     */
    public SubscriptionTask(String msisdn, String imei, String nonce, String code, int mcc, int mnc) {
        super();
        if (StringUtils.isEmpty(msisdn)) {
            throw new IllegalArgumentException("msisdn must be specified");
        }
        this.msisdn = msisdn;
        this.imei = imei;
        this.nonce = nonce;
        this.code = code;
        this.data = null;
        this.needsRegistration = true;
        this.mcc = mcc;
        this.mnc = mnc;
    }

    public SubscriptionTask(String msisdn, int mcc, int mnc) {
        super();
        if (StringUtils.isEmpty(msisdn)) {
            throw new IllegalArgumentException("msisdn must be specified");
        }
        this.msisdn = msisdn;
        this.imei = null;
        this.nonce = null;
        this.code = null;
        this.data = null;
        this.needsRegistration = false;
        this.mcc = mcc;
        this.mnc = mnc;
    }

    @Override
    protected void run() throws Throwable {
        // create subscription if necessary
        if (needsRegistration) {
            // Cancellation is checked only before each step, not while a request is in progress.
            if (cancelled) {
                throw new OperationCancelledException("Cancelled before account created");
            }

            notifyUpdate(Messages.getString("message.accountGenerating"));
            registerDevice();
        }

        // check status, fetch subscription information
        if (cancelled) {
            throw new OperationCancelledException("Cancelled before subscription loaded");
        }

        notifyUpdate(Messages.getString("message.subscriptionRetrieving"));
        fetchSubscription();
    }

    @Override
    public Object getResult() throws OperationCancelledException, InterruptedFailure, ExecutionFailure {
        // Any stored failure is rethrown first. Otherwise the account is returned, which exists
        // only after at least one "OK:" reply.
        throwIfFailed();
        return this.account;
    }

    private void registerDevice() throws IOException {
        String response;
        Store request;
        InputStream is;
        request = null;
        is = null;
        try {
            // The payload is comma-separated key:value pairs, and null fields are left out.
            // Example: imei "123", nonce "n" and code "c" give "imei:123,nonce:n,code:c". With
            // only data "d" it is "imei:123,data:d".
            StringBuilder buf = new StringBuilder();
            buf.append("imei:").append(imei);
            if (nonce != null) {
                buf.append(",nonce:").append(nonce);
            }
            if (code != null) {
                buf.append(",code:").append(code);
            }
            if (data != null) {
                buf.append(",data:").append(data);
            }

            request = openRequest(buildUrl("Reg", msisdn, buf.toString(), mcc, mnc));
            is = request.openInputStream();
            response = new String(StreamUtils.readAll(is));
        } finally {
            // The stream and the request are closed whether or not the read succeeded. The reply
            // is parsed only after both are closed.
            StreamUtils.closeQuietly(is);
            closeQuietly(request);
        }

        // A reply of "OK:P:T" is split on ':' after the prefix. The password is P Base64-decoded
        // and the token is T. Fewer than two parts makes elementAt throw.
        if (response.startsWith("OK:")) {
            // Registration runs before the fetch, so the account created here is the one
            // fetchSubscription fills in.
            if (this.account == null) {
                this.account = new Account2(msisdn);
            }

            Vector parts = StringUtils.split(response.substring(3), ':');
            this.account.setPassword(new String(Base642.decode((String) parts.elementAt(0))));
            this.account.setToken((String) parts.elementAt(1));
        } else if (response.startsWith("ERR:")) {
            throw new RuntimeException("Failed to create subscription\n" + response.substring(4));
        } else {
            throw new RuntimeException("Failed to parse service response\n" + response);
        }
    }

    private void fetchSubscription() throws IOException {

        InputStream is = null;
        Store request = null;
        try {
            request = openRequest(buildUrl("Get", msisdn, 0, 0));
            is = request.openInputStream();
            String response = new String(StreamUtils.readAll(is));

            if (response.startsWith("OK:")) {
                // The expected form is "OK:<status> <minutes>", and the status is read from index
                // 3 up to the first space. Example: "OK:1 90" gives status 1 and an expiry 90 ×
                // 60000 = 5,400,000 ms after now. A reply with no space makes substring throw
                // StringIndexOutOfBoundsException.
                int status = Integer.parseInt(response.substring(3, response.indexOf(" ")));
                if (this.account == null) {
                    this.account = new Account2(msisdn);
                }

                this.account.setStatus(status);
                if (status > 0) {
                    // remaining time is given in minutes
                    long expires = Long.parseLong(response.substring(response.indexOf(" ") + 1));
                    this.account.setExpiry(new Date(expires * 60000L + getCurrentTime()));
                } else {
                    // A status of 0 or less stores Date(0), which Account2.getExpiryState reports
                    // as 0.
                    this.account.setExpiry(new Date(0));
                }
            } else if (response.startsWith("ERR:")) {
                throw new RuntimeException("Failed to get subscription\n" + response.substring(4));
            } else {
                throw new RuntimeException("Failed to parse service response\n" + response);
            }
        } finally {
            StreamUtils.closeQuietly(is);
            closeQuietly(request);
        }
    }

    /**
     * Errors from close are swallowed so they cannot replace the outcome of the request itself.
     */
    private void closeQuietly(HttpResource resource) {
        if (resource != null) {
            try {
                resource.close();
            } catch (IOException ignore) {
            }
        }
    }

    protected Store openRequest(HttpUrl url) throws IOException {
        Store request = FileUtilLocator.getFileUtil().open(url);
        request.remove("GET");
        return request;
    }

    /**
     * Expiry times are computed from this value, so overriding it changes the time the minutes are
     * added to.
     */
    protected long getCurrentTime() {
        return System.currentTimeMillis();
    }

}
