/*
 * Bundles the helpers that serve one account: a connection tracker, a chat manager, avatar, call
 * and presence helpers, and for some accounts a phonebook registration manager. The constructor
 * builds each helper from the account it is given. updateAccount later passes a replacement
 * account to the tracker, avatar manager and presence handler before it swaps the stored
 * reference. destroy tears down only the avatar manager.
 */
package unnamed;

import java.util.ArrayList;

import xmpp.stream.Jid;

class AccountSession {

    final AccountManager connection;
    Account account;
    final ConnectionTracker sessionState;
    final ChatManager presenceManager;
    final AvatarManager rosterManager;
    final CallManager avatarController;
    final PresenceHandler presenceHandler;
    final PhonebookRegistrationManager refresher;

    AccountSession(AccountManager connection, Account account) {
        this.connection = connection;
        this.account = account;
        this.sessionState = new ConnectionTracker();

        RmsChatHistoryRepository repository = new RmsChatHistoryRepository(account);
        // The chat manager stays null if ServiceLocator cannot instantiate the key store. The
        // exception is printed and construction goes on, so users of presenceManager must allow
        // for null.
        ChatManager manager = null;
        // Failures to create ChatManager are logged and skipped, so presenceManager may be null.
        try {
            ChatKeyStore keyStore = (ChatKeyStore) ServiceLocator.create(ChatKeyStore.class);
            manager = new ChatManager(account, repository, keyStore);
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } catch (InstantiationException e1) {
            e1.printStackTrace();
        }
        this.presenceManager = manager;

        this.rosterManager = new AvatarManager(account);
        this.avatarController = new CallManager(account);
        this.presenceHandler = new PresenceHandler(account);

        // The phonebook path runs only for account type 1 with AppConfig.showPhonebook on. Every
        // other case sets refresher to null.
        if (account.getAccountType() == 1 && AppConfig.showPhonebook) {
            PhonebookWatcher controller = null;
            try {
                controller = (PhonebookWatcher) ServiceLocator.create(PhonebookWatcher.class);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                // A missing chat key store is only logged, but a missing phonebook watcher is
                // fatal: an Error is thrown out of the constructor.
                throw new Error("RepositoryRefreshController not registered");
            } catch (InstantiationException e) {
                e.printStackTrace();
                throw new Error("RepositoryRefreshController not registered");
            }

            // ContactRepository is a shared singleton, so the credentials set here (the node part
            // of the account's JID plus its password) apply to every user of it.
            ContactRepository repo = ContactRepository.getInstance();
            repo.setCredentials(new Jid(account.getUsername()).getNode(), account.getPassword());
            repo.setPageSize(account.getCountryCode());
            if (controller != null) {
                SubscriptionCreator subs = new SubscriptionCreator(repo, rosterManager);
                this.refresher = new PhonebookRegistrationManager(subs, AccountManager.logTag, new ArrayList(0));
                // The watcher starts only after the registration manager exists, and it is handed
                // the repository together with the account's server time.
                controller.start(repo, account.getServerTime());
            } else {
                this.refresher = null;
            }
        } else {
            this.refresher = null;
        }

    }

    /**
     * Only the tracker, the avatar manager and the presence handler see the new account. The chat
     * manager and the call manager are not rebound here and keep the account they were built with.
     */
    void updateAccount(Account account) {
        sessionState.bindModel(account);
        this.rosterManager.bindModel(account);
        this.presenceHandler.bindModel(account);
        this.account = account;
    }

    void destroy() {
        this.rosterManager.destroy();
    }

}
