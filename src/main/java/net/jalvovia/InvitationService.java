package net.jalvovia;

/**
 * Sends a text message from the device, such as an invitation or a package order.
 */
public interface InvitationService {
	void sendSms(String number, String text) throws InvitationException;
}
