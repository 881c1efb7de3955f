/*
 * Defers delivery of a batch of received items. The constructor captures the contact, account id
 * and list, and run later passes them unchanged to the owner's onMessagesReceived.
 */
package unnamed;

import java.util.List;

class ContactPushTask implements Runnable {
    final AvatarManager owner;
    final xmpp.stream.Jid contact;
    final String accountId;
    final List items;

    ContactPushTask(AvatarManager owner, xmpp.stream.Jid contact, String accountId, List items) {
        this.owner = owner;
        this.contact = contact;
        this.accountId = accountId;
        this.items = items;
    }

    @Override
    public void run() {
        this.owner.onMessagesReceived(this.contact, this.accountId, this.items);
    }
}
