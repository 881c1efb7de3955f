/*
 * Web-service call behind MsisdnVerifier. run sends the number, port and IMEI through buildUrl,
 * checks the reply, and parses its first line into three fields. getResult returns those fields as
 * an array of hash algorithm, expected digest and token salt, and MsisdnVerifier indexes the array
 * in that order.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import net.jalvovia.Container;
import net.jalvovia.HttpUrl;
import net.jalvovia.Store;
import net.jalvovia.StreamUtils;
import net.lorralin.HttpConnectionImpl;
import XmppClient.ExecutionFailure;
import XmppClient.InterruptedFailure;
import XmppClient.OperationCancelledException;
import util.StringUtils;

public class SmsVerificationRequest extends ServiceRequest {

    String hashAlgorithm;
    String expectedDigest;
    String tokenSalt;
    private String msisdn;
    private int port;
    private String imei;
    private final Container container;

    public SmsVerificationRequest(Container container, String msisdn, int port, String imei) {
        super();
        this.msisdn = msisdn;
        this.port = port;
        this.imei = imei;
        this.container = container;
    }
    
    @Override
    public Object getResult() throws ExecutionFailure, OperationCancelledException, InterruptedFailure {
        throwIfFailed();
        
        // The three fields stay null until run succeeds; throwIfFailed is called before they are
        // read.
        return new String[]{hashAlgorithm, expectedDigest, tokenSalt};
    }

    @Override
    protected void run() throws Throwable {
        Store storeConn = null;
        InputStream dataIn = null;

        try {
            HttpUrl url = buildUrl("Verify", this.msisdn + ":" + port, "imei:" + this.imei, 0, 0);
            storeConn = new HttpConnectionImpl (container, url.toString(),null);

            // The connection's size() is treated as the HTTP status; anything other than 200 ends
            // run with an IOException.
            int responseCode = storeConn.size();

            if (responseCode != 200) {
                throw new IOException(getClass().getName() + ".run - service returned status code " + responseCode);
            }

            dataIn = storeConn.openInputStream();
            String status = StreamUtils.readLine(dataIn);
            // A first line that does not start with OK: is reported as a TimeoutFailure for this
            // number.
            if (!status.startsWith("OK:")) {
                throw new TimeoutFailure(this.msisdn);
            }
            // Everything after OK: is split on colons and must give exactly three parts.
            // OK:MD5:9f3a:abc yields MD5, 9f3a and abc, while two or four parts raise an
            // IOException.
            Vector code = StringUtils.split(status.substring(3), ':');
            if (code.size() == 3) {
                // http response contains all the information for this verification

                hashAlgorithm = (String) code.elementAt(0);
                expectedDigest = (String) code.elementAt(1);
                tokenSalt = (String) code.elementAt(2);

                Log2.debug("SMS Service Responded");
            } else {
                throw new IOException(getClass().getName() + ".run - invalid response " + status);
            }

        } finally {
            // Both resources are closed on every path, and a failing close is ignored so it does
            // not replace an exception already thrown.
            StreamUtils.closeQuietly(dataIn);
            if (storeConn != null) {
                try {
                    storeConn.close();
                } catch(IOException ex) {
                }
            }
        }
    }
}
