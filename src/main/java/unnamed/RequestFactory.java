/*
 * Creates asynchronous XMPP client operations for a username, optionally adding a password,
 * subscription number and service code. Each operation takes a timeout, a progress listener, an
 * attempt count and an initial retry interval. getConnection returns an Account2 and may throw any
 * Throwable.
 */
package unnamed;

/**
 * Factory of XmppClient.AsyncOperation instances.
 */
public interface RequestFactory
{
	public XmppClient.AsyncOperation createRequest(String username, long timeout, XmppClient.ProgressListener listener, int maxAttempts, int initialRetryInterval);
	public XmppClient.AsyncOperation createRequest(String username, String password, String subscriptionNumber, long timeout, XmppClient.ProgressListener listener, int maxAttempts, int initialRetryInterval);
	public XmppClient.AsyncOperation createRequest(String username, String password, String subscriptionNumber, String serviceCode, long timeout, XmppClient.ProgressListener listener, int maxAttempts, int initialRetryInterval);
	
	public Account2 getConnection()
		throws Throwable;
}
