package unnamed;

import app.xmpp.stanza.Presence;
import xmpp.stream.Jid;

/**
 * Receives a contact's JID with its current presence.
 */
public interface MessageHandler2 {
	void handle(Jid jid, Presence presence);
}
