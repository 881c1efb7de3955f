/*
 * Records each matched message by storing its id under the sender's bare JID bytes in the owning
 * repository's migrator.
 */
package unnamed;

import xmpp.stream.Jid;

class IncomingMessageHandler implements SearchCallback {
    final RmsChatHistoryRepository owner;

    IncomingMessageHandler(RmsChatHistoryRepository repository)
    {
        this.owner = repository;
    }

    public void onMatch(long messageId, Jid fromJid)
    {
        this.owner.migrator.insert(fromJid.getBareJid().getBytes(), Long.valueOf(messageId));
    }
}
