/*
 * Sends a file to a vector of contacts and reports start, errors with the original inputs, and
 * completion with a stopped flag and message id.
 */
package unnamed;

import java.util.Vector;

public interface ContactTransfer {

	void start(Vector contacts, TypedPayload file, ContactTransferListener listener);
	
	interface ContactTransferListener {
		
		void onStarted(ContactTransfer source);
		
		void onError(ContactTransfer source, Exception ex, Account account, Vector contacts, TypedPayload file);
		
		void onFinished(ContactTransfer source, boolean stopped, int messageId);
	}
}
