package XmppClient;

public class OperationCancelledException extends Exception {
	public OperationCancelledException(String message) {
		super(message);
	}
}
