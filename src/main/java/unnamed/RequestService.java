/*
 * Starts package-list and package-purchase tasks and reads their results. Each create method
 * replaces pendingTask, adds the listener and starts the task with the timeout before returning
 * it. getPackages and refreshPackages therefore read whichever task was started last, and calling
 * either before any create method dereferences a null pendingTask.
 */
package unnamed;

/**
 * Default task factory implementation.
 */
public class RequestService implements PackageService
{
	private XmppClient.AsyncOperation pendingTask;

	public RequestService()
	{
	}
	
	@Override
	public XmppClient.AsyncOperation createSubscribeTask(String subscriptionNumber, long timeout, XmppClient.ProgressListener listener) {
		this.pendingTask = new PackageListTask(subscriptionNumber);
		this.pendingTask.addListener(listener);
		this.pendingTask.start(timeout);
		return this.pendingTask;
	}

	@Override
	public Result[] getPackages()
		throws XmppClient.ExecutionFailure, XmppClient.OperationCancelledException, XmppClient.InterruptedFailure
	{
		return (Result[])pendingTask.getResult();
	}

	@Override
	public XmppClient.AsyncOperation createPurchaseTask(String subscriptionNumber, Result purchasedPackage, long timeout, XmppClient.ProgressListener listener) {
		this.pendingTask = new PackagePurchaseTask(subscriptionNumber, purchasedPackage);
		this.pendingTask.addListener(listener);
		this.pendingTask.start(timeout);
		return this.pendingTask;
	}

	@Override
	public void refreshPackages()
		throws XmppClient.ExecutionFailure, XmppClient.OperationCancelledException, XmppClient.InterruptedFailure
	{
		// The result is discarded; only exceptions thrown by getResult reach the caller.
		pendingTask.getResult();
	}
}
