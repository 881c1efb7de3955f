package net.jalvovia;

/**
 * The device refused to send a text message.
 */
public class SmsException extends RuntimeException {
	public SmsException(String message) {
		super(message);
	}
}
