package app.phonebook;

import android.telephony.SmsManager;

import java.util.ArrayList;

import net.jalvovia.InvitationException;
import net.jalvovia.InvitationService;

/**
 * Sends text messages through the device's SMS manager, split into parts when long.
 */
public class SmsInvitationService implements InvitationService {
	@Override
	public void sendSms(String number, String text) throws InvitationException {
		try {
			SmsManager manager = SmsManager.getDefault();
			ArrayList parts = manager.divideMessage(text);
			manager.sendMultipartTextMessage(number, null, parts, null, null);
		} catch (RuntimeException e) {
			throw new InvitationException("message to " + number + " not sent", e);
		}
	}
}
