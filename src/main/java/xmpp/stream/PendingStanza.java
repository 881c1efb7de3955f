package xmpp.stream;

import app.markup.HtmlEntities;
import unnamed.ApplicationControl;
import unnamed.ServiceLocator;
import util.StringUtils;

/**
 * Class representing a pending stanza from the client for the server. Used
 * during stream management server acknowledgment for tracking sent stanza and
 * for resuming the communication process.
 */
public class PendingStanza {
	public final String to;

	/**
	 * This is not final because StanzaQueue.reset renumbers resumable entries.
	 */
	public int sequence;

	public String body;

	public boolean resumable;

	public PendingStanza(String to, int sequence, String body, boolean resumable) {
		this.to = to;
		this.sequence = sequence;
		this.body = body;
		this.resumable = resumable;
	}

	public void applyEncryption(String encryptionKey) {
		// Every occurrence of this placeholder in body is replaced with the encoded key, and body
		// must be non-null.
		String toReplace = "4f31162e3bcb29c5cc5841bbc4ecc4f4";
		HtmlEntities encoder = HtmlEntities.INSTANCE;
		String encrypted = encoder.escape(encryptionKey);
		body = body.replace(toReplace, encrypted);
	}

	public String getBody() {
		try {
			ApplicationControl control = (ApplicationControl) ServiceLocator
					.create(ApplicationControl.class);
			if (!control.isSupportScreenLock()) {
				return body;
			}
		} catch (InstantiationException ex) {
		} catch (IllegalAccessException ex) {
		}

		// If the screen-lock lookup fails, the masked body is returned.
		return StringUtils.mask(body);
	}
}
