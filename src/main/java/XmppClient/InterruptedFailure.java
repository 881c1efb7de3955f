package XmppClient;

public class InterruptedFailure extends Exception {
	public InterruptedFailure(String message) {
		super(message);
	}
}
