package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.jalvovia.HttpUrl;

/**
 * A request to the subscription service. Each operation has its own path on the service host,
 * http://[AccountRegistry.host]/tks/[operation].ashx, with the values in the query:
 * msisdn, data (when given), mcc and mnc.
 */
public abstract class ServiceRequest extends XmppClient.AsyncOperation {

    protected HttpUrl buildUrl(String operation, String msisdn, int mcc, int mnc) throws UnsupportedEncodingException {
        return buildUrl(operation, msisdn, null, mcc, mnc);
    }

    protected HttpUrl buildUrl(String operation, String msisdn, String data, int mcc, int mnc) throws UnsupportedEncodingException {
        StringBuilder url = new StringBuilder("http://").append(AccountRegistry.host).append("/tks/").append(operation)
                .append(".ashx?msisdn=").append(URLEncoder.encode(msisdn, "UTF-8"));
        if (data != null) {
            url.append("&data=").append(URLEncoder.encode(data, "UTF-8"));
        }
        url.append("&mcc=").append(mcc).append("&mnc=").append(mnc);
        return HttpUrl.parse(url.toString());
    }
}
