/*
 * Callback and lookup surface for a chat: incoming messages, result listeners, and presence,
 * contact and avatar data for one account.
 */
package unnamed;

import java.util.List;
import app.xmpp.stanza.Presence;
import xmpp.stream.Jid;

public interface ChatService {

    void onMessagesReceived(Jid chatId, String description, List inTransit);
    void addListener(ResultHandler listener);
    Presence getPresence(Jid contactJid);

    void removeListener(ResultHandler messageListener);

    Account getAccount();

    Contact getContact(Jid contactJid);

    AvatarProvider getPresenceService();
}
