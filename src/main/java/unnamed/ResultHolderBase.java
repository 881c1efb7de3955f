package unnamed;

public abstract class ResultHolderBase {

	/**
	 * Asynchronous operation
	 */
	protected Async.AsyncOperation result;

}
