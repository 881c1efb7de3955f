package unnamed;

import contacts.ContactLookupOperation;

/**
 * Requests a string array through a {@link ContactLookupOperation}.
 */
public class StringArrayRequest extends ResultHolderBase implements ContactLookupService
{
	final private OtrException requestProvider;

	public StringArrayRequest(OtrException provider)
	{
		this.requestProvider = provider;
	}

	/**
	 * Starts an asynchronous request.
	 * 
	 * @param url address to request
	 * @param user username to pass
	 * @param password password to pass
	 * @param timeout timeout value
	 * @param listener ProgressListener to handle the result
	 * @param connectionParams connection parameters
	 * @return the asynchronous operation handle
	 */
	@Override
	public XmppClient.AsyncOperation lookup(final String url, final String user, final String password, final long timeout, XmppClient.ProgressListener listener, net.jalvovia.ConnectionParams connectionParams)
	{
		// Each call replaces result, so getResult reports only the most recent request.
		ContactLookupOperation session = createSession();
		session.setUrl(url);
		session.setParams(connectionParams);
		session.setCredentials(user, password);

		result = session;
		XmppClient.AsyncOperation op = result;

		// The listener is added before start, so it is registered before the operation begins.
		op.addListener(listener);

		op.start(timeout);

		return op;
	}

	/**
	 * Returns the result of the operation
	 *  
	 * @return the String array result
	 * @throws Throwable if the operation failed
	 */
	@Override
	public String[] getSubscriptions() throws Throwable
	{
		// Throws NullPointerException if called before any request. The operation's result must be
		// a String array.
		return (String[]) result.getResult();
	}

	private ContactLookupOperation createSession()
	{
		// The provider's create must return a ContactLookupOperation, or a ClassCastException is
		// thrown.
		return (ContactLookupOperation) this.requestProvider.create();
	}
}
