/*
 * Turns contact-related commands into a chat screen or into roster actions on the account given in
 * params. CHAT builds a ChatViewController wired to its follow-up routes. The read and close
 * commands act through AccountManager's roster and yield no delegate.
 */
package unnamed;

import util.SettingsMap;

public class ContactActionRouter extends BaseRouteController {
    @Override
    public RouteDelegate createAction(ActionKey command, SettingsMap params) {
        ChatViewController result;
        if (command == ActionKeys.CHAT) {
            Contact contact = (Contact) params.getValueOr("contact", (Object) null);
            Account account = (Account) params.getValueOr("account", (Object) null);
            TypedPayload path = (TypedPayload) params.getValueOr("file", (Object) null);
            // Without a routeBack the chat returns to the roster index. The profile and delete
            // routes get the same back route, so they return where the chat would.
            ChatItem2 home = (ChatItem2) params.getValueOr("routeBack", new ChatItem2(Routes.ROSTER, ActionKeys.INDEX, (SettingsMap) null));
            ChatItem2 routeProfile = new ChatItem2(Routes.CONTACT, ActionKeys.REMOVE_CONTACT, new SettingsMap());
            routeProfile.getParams().setValue("routeBack", home);
            ChatItem2 routeCall = new ChatItem2(Routes.CALL, ActionKeys.CALL, new SettingsMap());
            ChatItem2 routeDelete = new ChatItem2(Routes.CONTACT, ActionKeys.BLOCK_CONTACT, new SettingsMap());
            routeDelete.getParams().setValue("routeBack", home);
            result = new ChatViewController(home, new ChatItem2(Routes.CONTACT, ActionKeys.UPDATE_CONTACT, new SettingsMap()), routeProfile, routeDelete, routeCall, account, contact, path, RosterRouteController.allowSearch);
        } else if (command == ActionKeys.END_CHAT) {
            Contact subscriber = (Contact) params.getValueOr("contact", (Object) null);
            // params must hold a non-null contact, since its jid is read directly.
            AccountManager.getRoster((Account) params.getValueOr("account", (Object) null)).closeChat(subscriber.getJid());
            result = null;
        } else if (command == ActionKeys.MARK_READ) {
            Contact subscriber = (Contact) params.getValueOr("contact", (Object) null);
            AccountManager.getRoster((Account) params.getValueOr("account", (Object) null)).markRead(subscriber.getJid());
            result = null;
        } else if (command == ActionKeys.MARK_READ_ALL) {
            // Here "account" holds an array of accounts, not a single Account, and each one's
            // roster is marked read.
            Account[] connectedAccounts = (Account[]) params.getValueOr("account", (Object) null);

            for (Account connectedAccount : connectedAccounts) {
                AccountManager.getRoster(connectedAccount).markAllRead();
            }

            result = null;
        } else {
            // Unknown commands yield no delegate.
            result = null;
        }

        return result;
    }
}
