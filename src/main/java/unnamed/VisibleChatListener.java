package unnamed;

import xmpp.stream.Jid;

/**
 * Follows which chat is on screen, as ChatViewModel.setVisible reports it: the contact of a chat
 * that comes into view, or the null JID when none is. The chat in view has its received messages
 * marked read, so that their read receipts go out and its unread count in Chats drops.
 */
public class VisibleChatListener implements StatusListener {
    public void onStatusChanged() {
        // no chat named: nothing to mark
    }

    public void onStatusChangedTo(Jid jid) {
        if (!jid.isEmpty()) {
            Account account = AccountManager.findAccount(jid);
            if (account != null) {
                AccountManager.getRoster(account).markRead(jid);
            }
        }
    }
}
