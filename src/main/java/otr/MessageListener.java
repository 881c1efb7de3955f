package otr;

/**
 * The conversation an OtrSession works for: it sends what the session writes and receives what the
 * session reads from the peer.
 */
public interface MessageListener
{
	/**
	 * Receive a message that came in without encryption.
	 */
	void onMessage(String text, Object context);

	/**
	 * Receive a decrypted message, the start of its encoded form and the value of its TLV 257
	 * (null when it has none).
	 */
	void onDecrypted(String text, String encodedPrefix, byte[] extra, Object context);

	/**
	 * Send text to the peer as it is.
	 * @return the packet id, or null when nothing was sent
	 */
	String onSend(String text, Object context);

	/**
	 * Send an encoded data message, shown locally as displayText, with the extra bytes it carries.
	 * @return the packet id, or null when nothing was sent
	 */
	String encryptAndSend(String otrText, String displayText, byte[] extra, Object context);
}
