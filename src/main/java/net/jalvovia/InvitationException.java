package net.jalvovia;

/**
 * The message could not be handed to the device for sending.
 */
public class InvitationException extends Exception {
	public InvitationException(String message, Throwable cause) {
		super(message, cause);
	}
}
