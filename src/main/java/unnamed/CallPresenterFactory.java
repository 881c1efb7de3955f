/*
 * Maps the CALL route to a MessageListFragment built from the shared route parameters; every other
 * action returns null.
 */
package unnamed;

import java.util.List;
import util.SettingsMap;

public class CallPresenterFactory extends BaseRouteController {

    @Override
    public RouteDelegate createAction(ActionKey action, SettingsMap sharedParams) {

        RouteDelegate presenter = null;

        if(action == ActionKeys.CALL){
            // A missing contact leaves null here, and the getJid call below then throws
            // NullPointerException.
            Contact contact = (Contact) sharedParams.getValueOr("contact", null);
            Account account = (Account) sharedParams.getValueOr("account", null);
            boolean isIncomingCall = sharedParams.getBooleanOr("incoming call", false);
            ChatItem2 routeBack = (ChatItem2) sharedParams.getValueOr("routeBack", null);

            // Resources come from the account's session info, looked up by the contact's JID.
            List resources = AccountManager.getSessionInfo(account).getContactsFor(contact.getJid());
            presenter = new MessageListFragment(contact, account, routeBack, resources, isIncomingCall);
        }
        return presenter;
    }
}
