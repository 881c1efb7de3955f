/*
 * Decides which contact and account actions the roster may offer, and hands out the route for each
 * one. Every route getter writes its arguments into the parameters of one route object fixed at
 * construction and returns that same object, so a later call overwrites what an earlier caller
 * received. Most can* checks refuse account type 2, the type that findGuestAccount looks for. The
 * model registers itself with AccountManager when it is built, and onAccountChanged swaps matching
 * entries of the shared accounts array in place before notifying observers.
 */
package app.contacts3;

import util.SettingsMap;

import xmpp.stream.Jid;

import unnamed.Account;
import unnamed.AccountListener;
import unnamed.AccountManager;
import unnamed.AccountTypes;
import unnamed.ActionKeys;
import unnamed.AppConfig;
import unnamed.CallManager;
import unnamed.ChatConnection;
import unnamed.ChatHistoryRepository;
import unnamed.ChatItem2;
import unnamed.ChatService;
import unnamed.Contact;
import unnamed.Messages;
import unnamed.Routes;
import unnamed.TypedPayload;
import unnamed.WeakObservable;

public class ContactActionsModel
        extends WeakObservable
        implements AccountListener
{
    /**
     * Never null or empty, because the constructor checks both. getAccounts returns this same
     * array, so every holder of it sees the replacements made in onAccountChanged.
     */
    private final Account[] accounts;

    protected ChatService[] features;

    private ChatConnection[] groups;

    private ChatHistoryRepository[] services;

    private ChatItem2 newChatRoute, contactRoute, incomingCallRoute, chatRoute, accountRoute, accountContactRoute, blockContactRoute,
            accountInfoRoute, deleteAccountRoute, removeRoute, deleteContactRoute, renameContactRoute,
            signOutRoute, createGroupRoute, inviteRoute, reportRoute, addContactRoute, viewProfileRoute, viewGroupRoute;


    private CallManager handler;

    /**
     * Static, so one value is shared by all instances, and each construction with 0 or 1
     * overwrites it for the others.
     */
    private static int mode;
    private boolean pending;
    private boolean enabled;
    private boolean compact;

    private String[] labels;

    public ContactActionsModel(ChatItem2 newChatRoute, ChatItem2 contactRoute, ChatItem2 incomingCallRoute,
            ChatItem2 chatRoute, ChatItem2 accountRoute, ChatItem2 accountContactRoute, ChatItem2 blockContactRoute,
            ChatItem2 removeRoute, ChatItem2 deleteAccountRoute, ChatItem2 addContactRoute, ChatItem2 accountInfoRoute,
            ChatItem2 signOutRoute, ChatItem2 createGroupRoute, ChatItem2 inviteRoute, ChatItem2 reportRoute,
            ChatItem2 deleteContactRoute, ChatItem2 renameContactRoute, ChatItem2 viewProfileRoute,
            ChatItem2 viewGroupRoute,
            Account[] accounts, ChatConnection[] groups, ChatHistoryRepository[] services,
            ChatService[] features, int mode, boolean enabled, boolean compact, String[] labels) {
        // Only the accounts array is validated, and routes and the other arrays may be null. The
        // can* checks for sign-out, group creation, invite and group view test their route for
        // null.
        if (accounts == null) {
            throw new NullPointerException(getClass().getName() + ".<init> - accounts");
        }

        if (accounts.length == 0) {
            throw new IllegalArgumentException(getClass().getName() + ".<init> - accounts.length is 0");
        }

        this.newChatRoute = newChatRoute;
        this.contactRoute = contactRoute;
        this.incomingCallRoute = incomingCallRoute;
        this.chatRoute = chatRoute;
        this.accountRoute = accountRoute;
        this.accountContactRoute = accountContactRoute;
        this.blockContactRoute = blockContactRoute;
        this.removeRoute = removeRoute;
        this.deleteAccountRoute = deleteAccountRoute;
        this.addContactRoute = addContactRoute;
        this.accountInfoRoute = accountInfoRoute;
        this.signOutRoute = signOutRoute;
        this.createGroupRoute = createGroupRoute;
        this.inviteRoute = inviteRoute;
        this.reportRoute = reportRoute;
        this.deleteContactRoute = deleteContactRoute;
        this.renameContactRoute = renameContactRoute;
        this.viewProfileRoute = viewProfileRoute;
        this.viewGroupRoute = viewGroupRoute;

        this.accounts = accounts;
        this.groups = groups;
        this.services = services;
        this.features = features;
        // Out-of-range values are ignored, which leaves the earlier static value in place (0
        // before any instance sets it).
        if (mode >= 0 && mode < 2) {
            this.mode = mode;
        }
        this.enabled = enabled;

        this.compact = compact;
        this.labels = labels;

        // Registration comes after all fields are set, so a callback into onAccountChanged already
        // finds the accounts array.
        AccountManager.addListener(this);

    }

    public ChatItem2 startNewChat() {
        return newChatRoute;
    }

    public boolean getHomeRoute2() {
        return true;
    }


    /**
     * The account stored is the model's own instance with the same id, not the argument. For
     * example, passing a copy of account 7 puts the array's account 7 in the route, and an id
     * missing from the array makes findAccountById throw.
     */
    public ChatItem2 getContactRoute(Contact contact, Account account) {
        contactRoute.getParams().setValue("contact", contact);
        contactRoute.getParams().setValue("account", findAccountById(account.getAccountId()));
        return contactRoute;
    }

    /**
     * A linear scan that returns the first match and never returns null.
     */
    private Account findAccountById(int accountId) {
        for (Account account : accounts) {
            if (account.getAccountId() == accountId) {
                return account;
            }
        }

        throw new IllegalArgumentException("Model doesn't have account with accountId : " + accountId);
    }

    public boolean canUnblock(Contact contact, Account account) {
        return true;
    }

    public ChatItem2 getChatRoute(Contact contact, Account account) {

        chatRoute.getParams().setValue("contact", contact);
        chatRoute.getParams().setValue("account", account);
        return chatRoute;
    }

    public boolean canChat(Contact contact, Account account) {
        return true;
    }

    public boolean isValidPair(Contact contact, Account account) {
        return (contact != null && account != null);
    }

    /**
     * The accounts check always passes because the constructor rejects null, so the result depends
     * on viewGroupRoute alone.
     */
    public boolean canViewGroup() {
        return viewGroupRoute != null && getAccounts() != null ;
    }

    public ChatItem2 getViewProfileRoute(Contact contact, Account account) {
        viewProfileRoute.getParams().setValue("contact", contact);
        viewProfileRoute.getParams().setValue("account", account);
        return viewProfileRoute;
    }

    public ChatItem2 getAccountRoute(Account account) {
        accountRoute.getParams().setValue("account", account);

        return accountRoute;
    }

    /**
     * False only for Facebook accounts.
     */
    public boolean isNotLocked(Account account) {
        return !account.isFacebook();
    }

    public ChatItem2 getAccountContactRoute(Account account, Contact contact) {
        accountContactRoute.getParams().setValue("account", account);
        accountContactRoute.getParams().setValue("contact", contact);

        return accountContactRoute;
    }

    /**
     * Blocking is refused for type-2 accounts and for the two bare JIDs listed, which are compared
     * as exact strings.
     */
    public boolean canBlock(Account account, Contact contact) {
        return account.getAccountType() != 2
                && (!contact.getJid().getBareJid().equals("terjemahanbot@messenger.example"))
                && (!contact.getJid().getBareJid().equals("weatherbot@messenger.example"));
    }

    public ChatItem2 getBlockRoute(Account account, Contact contact) {
        blockContactRoute.getParams().setValue("account", account);
        blockContactRoute.getParams().setValue("contact", contact);

        return blockContactRoute;
    }

    /**
     * Refused for type-2 accounts and for bot contacts.
     */
    public boolean canRemove(Account account, Contact contact) {
        return account.getAccountType() != 2 && !contact.isBot();
    }

    public ChatItem2 getRemoveRoute(Account account, Contact contact) {
        removeRoute.getParams().setValue("account", account);
        removeRoute.getParams().setValue("contact", contact);
        return removeRoute;
    }

    /**
     * The contact argument is unused, and only the account type decides.
     */
    public boolean isNotGuest(Account account, Contact contact){
        return account.getAccountType() != 2;
    }

    public ChatItem2 getDeleteAccountRoute(Account account) {
        deleteAccountRoute.getParams().setValue("account", account);
        return deleteAccountRoute;
    }


    public boolean canDelete(Account account) {
        return account.getAccountType() != 2;
    }

    public ChatItem2 getAddContactRoute() {
        return addContactRoute;
    }

    public boolean canAddContact() {
        return true;
    }

    /**
     * Only the node part of the username, read as a JID, is passed on under the key shown, and the
     * account object itself is not stored.
     */
    public ChatItem2 getAccountInfoRoute(Account account) {
        Jid jid = new Jid(account.getUsername());

        accountInfoRoute.getParams().setString("account msisdsm", jid.getNode());
        return accountInfoRoute;
    }

    public boolean hasAccount(Account account) {
        return account != null;
    }

    public ChatItem2 getSignOutRoute() {
        return signOutRoute;
    }

    public boolean canSignOut() {
        return signOutRoute != null;
    }


    public ChatItem2 getCreateGroupRoute() {
        // A new roster-index route object is built on every call as the place to return to.
        createGroupRoute.getParams().setValue("routeBack",
                new ChatItem2(Routes.ROSTER, ActionKeys.INDEX, new SettingsMap()));
        return createGroupRoute;
    }

    public boolean canCreateGroup() {
        return createGroupRoute != null;
    }

    public ChatItem2 getInviteRoute() {
        // When no type-2 account exists, the array holds a single null, and canInvite checks for
        // that case.
        inviteRoute.getParams().setValue("account", new Account[] {findGuestAccount()});
        inviteRoute.getParams().setValue("routeBack",
                new ChatItem2(Routes.ROSTER, ActionKeys.INDEX, new SettingsMap()));
        inviteRoute.getParams().setValue("file",
                new TypedPayload(2, Messages.getString("message.mangga.invitation")));
        // The Object cast makes the call resolve to a setValue overload taking Object, which
        // stores a boxed Integer.
        inviteRoute.getParams().setValue("max contacts", (Object) Integer.MAX_VALUE);

        return inviteRoute;
    }

    public boolean canInvite() {
        return inviteRoute != null && findGuestAccount() != null;
    }

    public ChatItem2 getReportRoute(Account account, Contact contact) {
        reportRoute.getParams().setValue("account", account);
        reportRoute.getParams().setValue("contact", contact);

        return reportRoute;
    }

    /**
     * canRenameContact uses the same rule: an account not of type 2, a non-bot outgoing contact,
     * and AppConfig.showTimestamps false.
     */
    public boolean canReport(Account account, Contact contact) {
        return account.getAccountType() != 2
                && !contact.isBot()
                && contact.isOutgoing()
                && !AppConfig.showTimestamps;
    }

    public ChatItem2 getDeleteContactRoute(Account account, Contact contact) {
        deleteContactRoute.getParams().setValue("account", account);
        deleteContactRoute.getParams().setValue("contact", contact);

        return deleteContactRoute;
    }

    /**
     * Same as canReport, except that the contact must be incoming rather than outgoing.
     */
    public boolean canDeleteContact(Account account, Contact contact) {
        return account.getAccountType() != 2
                && !contact.isBot()
                && contact.isIncoming()
                && !AppConfig.showTimestamps;
    }


    public ChatItem2 getRenameContactRoute(Account account, Contact contact) {
        renameContactRoute.getParams().setValue("account", account);
        renameContactRoute.getParams().setValue("contact", contact);

        return renameContactRoute;
    }

    public boolean canRenameContact(Account account, Contact contact) {
        return account.getAccountType() != 2
                && !contact.isBot()
                && contact.isOutgoing()
                && !AppConfig.showTimestamps;

    }

    public Account[] getAccounts() {
        return accounts;
    }

    public ChatService[] getFeatures() {
        return features;
    }

    public ChatConnection[] getGroups() {
        return groups;
    }

    public ChatHistoryRepository[] getServices() {
        return services;
    }


    /**
     * Returns the first account of the primary type in array order, or null if there is none.
     */
    public Account findMainAccount() {
        for (Account account : accounts) {
            if (account.getAccountType() == AccountTypes.PRIMARY_TYPE) {
                return account;
            }
        }

        return null;
    }

    /**
     * Returns the first type-2 account in array order, or null; getInviteRoute and canInvite both
     * rely on it.
     */
    public Account findGuestAccount() {
        for (Account account : accounts) {
            if (account.getAccountType() == 2) {
                return account;
            }
        }

        return null;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        // Unlike the constructor, no range check is applied here, and the static field changes for
        // every instance.
        this.mode = mode;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Whether the roster offers its invite prompt: the compact flag given at construction.
     */
    public boolean getRosterState() {
        return compact;
    }

    public String[] getLabels() {
        return labels;
    }


    public ChatItem2 getViewGroupRoute() {
        // The whole accounts array is stored under "account", cast to Object for the same overload
        // reason as in getInviteRoute.
        viewGroupRoute.getParams().setValue("account", (Object) getAccounts());
        return viewGroupRoute;
    }

    @Override
    public void onAccountAdded(Account account) {

    }

    /**
     * The type-3 entry with the same account id as newContact is replaced by newContact whenever
     * the old and new objects differ by identity. Observers are notified even when nothing was
     * replaced.
     */
    @Override
    public void onAccountChanged(Account oldContact, Account newContact) {
        // index tracks the array position of the loop variable so that a match can be written
        // back. With accounts {type 1 id 1, type 3 id 7} and a new account with id 7, entry 1 is
        // replaced.
        int index = 0;

        for (Account account : accounts) {
            if (account.getAccountType() == 3 && account.getAccountId() == newContact.getAccountId()) {
                // Identity, not equals, decides here: passing the same object as old and new
                // changes nothing and leaves pending untouched.
                if (oldContact != newContact) {
                    accounts[index] = newContact;
                    setPending(true);
                }
            }

            index++;
        }

        notifyObservers();
    }

    @Override
    public void onAccountRemoved(Account account) {

    }

    /**
     * Set when onAccountChanged replaced an entry. Nothing in this model clears it, so callers
     * reset it through setPending.
     */
    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }


    public boolean canIncomingCall(Contact contact, Account account) {
        // Each call overwrites the handler field with the stream for this account before the check
        // runs.
        handler = AccountManager.getStream(account);

        String message = handler.checkVoipAvailability(contact);
        // A null message from the availability check means a call is possible, and any non-null
        // message refuses it.
        return contact != null && incomingCallRoute != null && message == null;
    }

    public ChatItem2 getIncomingCallRoute(Contact contact, Account account) {
        incomingCallRoute.getParams().setValue("contact", contact);
        incomingCallRoute.getParams().setValue("account", account);
        // The flag is always stored as false, and routeBack points at a fresh roster-index route.
        incomingCallRoute.getParams().setValue("incoming call", false);
        incomingCallRoute.getParams().setValue("routeBack", new ChatItem2(Routes.ROSTER, ActionKeys.INDEX, new SettingsMap()));

        return incomingCallRoute;
    }
}
