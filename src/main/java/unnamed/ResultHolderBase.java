/*
 * Base class that holds the asynchronous operation a subclass starts, so its result can be read
 * later.
 */
package unnamed;

public abstract class ResultHolderBase {

	/**
	 * Asynchronous operation
	 */
	protected XmppClient.AsyncOperation result;

}
