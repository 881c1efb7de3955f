/*
 * Keeps one AccountSession per Account in a static map and passes account events on to registered
 * listeners. start fills the map from the repository, registers the single instance as the
 * repository's listener and schedules a repeating QuitTask. After that, onAccountAdded,
 * onAccountChanged and onAccountRemoved keep the map in step and forward each event to a snapshot
 * of the listeners. The static accessors look up an account's session under the accounts lock and
 * hand out one of its parts. The same lock also guards the polling clock used by setPolling and
 * quit.
 */
package unnamed;

import util.StringUtils;
import xmpp.stream.Jid;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class AccountManager implements AccountListener {
    private static AccountManager INSTANCE = new AccountManager();
    /**
     * Maps each Account to its AccountSession; its monitor is the lock for this map and also for
     * lastSyncTime and pollCount.
     */
    private static final Map accounts = new HashMap();
    private static final Vector listeners = new Vector();
    static final String logTag = MutableAccount.defaultServer;
    /**
     * Time of the last counted poll, or Long.MAX_VALUE while polling is off. It starts 24 hours in
     * the past, so the first quit call counts a poll at once whenever the poll interval is 24
     * hours or less.
     */
    private static long lastSyncTime = System.currentTimeMillis() - 24L * 60L * 60L * 1000L;
    private static long pollCount = 0L;
    private static boolean polling = false;

    public static void start(AccountRepository repository) {
        // Accounts from getAllAccounts go through onAccountAdded, so current listeners hear about
        // them; accounts from getDeletedAccounts only get a session through handleAdded, with no
        // listener callback.
        Iterator iterator = ((List) repository.getAllAccounts()).iterator();

        while (iterator.hasNext()) {
            Account account = (Account) iterator.next();
            INSTANCE.onAccountAdded(account);
        }

        iterator = ((List) repository.getDeletedAccounts()).iterator();

        while (iterator.hasNext()) {
            Account account = (Account) iterator.next();
            INSTANCE.handleAdded(account);
        }

        // Listening starts only after both loops, so later repository events reach a map that
        // already holds its accounts; the QuitTask then repeats every 15000 ms.
        repository.addListener(INSTANCE);
        getTimer().setRepeating(new QuitTask(), 15000);
    }

    /**
     * Looks up the Scheduler through ServiceLocator and turns either reflection failure into an
     * Error, so start cannot continue without one.
     */
    private static Scheduler getTimer() {
        try {
            return (Scheduler) ServiceLocator.create(Scheduler.class);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new Error("ITimer not registered in container.");
        } catch (InstantiationException e) {
            e.printStackTrace();
            throw new Error("ITimer not registered in container.");
        }
    }

    /**
     * Long.MAX_VALUE in lastSyncTime marks polling as off. Turning polling off starts a
     * ShutdownThread only on the change from on to off, so repeated calls start one thread.
     * Turning it on sets the clock to now, so the next poll is counted a full interval later, and
     * it does nothing if polling is already on.
     */
    public static void setPolling(boolean enabled) {
        synchronized (accounts) {
            if (!enabled) {
                if (lastSyncTime != Long.MAX_VALUE) {
                    lastSyncTime = Long.MAX_VALUE;
                    Thread thread = new ShutdownThread();
                    thread.start();
                }
            } else if (lastSyncTime == Long.MAX_VALUE) {
                lastSyncTime = System.currentTimeMillis();
            }

        }
    }

    static void init() {
    }

    /**
     * The 15-second tick: while the application is in the foreground, counts a poll once per
     * poll interval.
     */
    static void quit() {
        synchronized (accounts) {
            long now = System.currentTimeMillis();
            // The MAX_VALUE check keeps a disabled clock from counting. Example: with a 60000 ms
            // interval and the last poll at 1000, a tick at 50000 does nothing, and a tick at
            // 61000 counts a poll and moves the clock to 61000.
            if (lastSyncTime != Long.MAX_VALUE && now - lastSyncTime >= AppConfig.getInstance().getPollInterval()) {
                lastSyncTime = now;
                pollCount++;
                Log2.trace("poll " + pollCount);
            }
        }
    }

    /**
     * Returns the first account whose rule matches the JID's domain, in the HashMap's iteration
     * order, or logs and returns null if none matches. A null JID, or one without a domain, is
     * rejected with IllegalArgumentException.
     */
    public static Account findAccount(Jid jid) {
        if (jid == null) {
            throw new IllegalArgumentException("participantJID is required");
        } else {
            String domain = jid.getDomain();
            if (StringUtils.isEmpty(domain)) {
                throw new IllegalArgumentException("participiantJID must have a domain");
            } else {
                domain = domain.toLowerCase();
                synchronized (accounts) {
                    Iterator iterator = accounts.keySet().iterator();

                    while (iterator.hasNext()) {
                        Account account = (Account) iterator.next();
                        // Accounts of type 2 only match the Facebook chat domain.
                        if (account.getAccountType() == 2) {
                            if (!"chat.facebook.com".equals(domain)) {
                                continue;
                            }
                        } else if (!Jid.extractDomain(account.getUsername()).toLowerCase().contains(domain)
                                && !account.getServer().equals(domain)) {
                            continue;
                        }

                        return account;
                    }

                    Log2.error("Couldn't find an account for a JID: " + jid.getShortName());
                    return null;
                }
            }
        }
    }

    /**
     * Each of these accessors goes through requireAccountState, so a null or unregistered account
     * raises IllegalArgumentException; each returns one field of that account's session.
     */
    public static AvatarManager getSessionInfo(Account account) {
        return requireAccountState(account).rosterManager;
    }

    public static ChatManager getRoster(Account account) {
        return requireAccountState(account).presenceManager;
    }

    public static CallManager getStream(Account account) {
        return requireAccountState(account).avatarController;
    }

    public static ConnectionTracker getPresence(Account account) {
        return requireAccountState(account).sessionState;
    }

    public static ChatHistoryRepository getServiceDiscovery(Account account) {
        return requireAccountState(account).presenceManager.getSession();
    }

    public static PresenceHandler getConnection(Account account) {
        return requireAccountState(account).presenceHandler;
    }

    public static PhonebookRegistrationManager getAuth(Account account) {
        return requireAccountState(account).refresher;
    }

    /**
     * Reads the map under its lock and reports an absent session as an exception instead of
     * returning null, so callers get either a non-null session or an IllegalArgumentException.
     */
    private static AccountSession requireAccountState(Account account) {
        if (account == null) {
            throw new IllegalArgumentException("account is required");
        } else {
            synchronized (accounts) {
                AccountSession session = (AccountSession) accounts.get(account);
                if (session == null) {
                    throw new IllegalArgumentException("unknown account " + account);
                } else {
                    return session;
                }
            }
        }
    }

    /**
     * Returns a new one-element Vector holding the session's rosterManager. This skips
     * requireAccountState's checks, so an account that is not in the map fails with
     * NullPointerException.
     */
    public static Vector getRosterVector(Account account) {
        synchronized (accounts) {
            Vector result = new Vector();
            result.addElement(((AccountSession) accounts.get(account)).rosterManager);
            return result;
        }
    }

    /**
     * Replays onAccountAdded for every account present when the keys are copied, then adds the
     * listener, so a new listener starts with the full set. The keys are copied under the lock and
     * the callbacks run after it is released, so listener code does not run while the accounts
     * lock is held.
     */
    public static void addListener(AccountListener listener) {
        Iterator iterator;
        synchronized (accounts) {
            iterator = new Vector(accounts.keySet()).iterator();
        }

        while (iterator.hasNext()) {
            Account account = (Account) iterator.next();
            listener.onAccountAdded(account);
        }

        listeners.addElement(listener);
    }

    public static void removeListener(AccountListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * Copies under the Vector's own monitor so that size and copyInto see the same contents.
     * Notifying from the copy lets a listener add or remove listeners during a callback without
     * disturbing the loop.
     */
    private static AccountListener[] copyListeners() {
        synchronized (listeners) {
            AccountListener[] copy = new AccountListener[listeners.size()];
            listeners.copyInto(copy);
            return copy;
        }
    }

    @Override
    public void onAccountAdded(Account account) {
        // The session is created before the listeners run, so they can already use the accessors
        // for this account.
        this.handleAdded(account);
        AccountListener[] snapshot = copyListeners();

        for (AccountListener listener : snapshot) {
            listener.onAccountAdded(account);
        }

    }

    private void handleAdded(Account account) {
        synchronized (accounts) {
            // A duplicate add keeps the existing session, though onAccountAdded still notifies the
            // listeners again.
            if (accounts.get(account) == null) {
                Log2.debug(this.getClass().getName() + ".handleAdded - " + account.getAccountId());
                AccountSession session = new AccountSession(this, account);
                accounts.put(account, session);
            }

        }
    }

    @Override
    public void onAccountChanged(Account oldAccount, Account newAccount) {
        // The session is moved from the old key to the new one only when the old account is
        // inactive; listeners are told about the change in every case.
        if (!oldAccount.isActive()) {
            synchronized (accounts) {
                AccountSession session = (AccountSession) accounts.get(oldAccount);
                accounts.remove(oldAccount);
                accounts.put(newAccount, session);
            }

            requireAccountState(oldAccount).updateAccount(newAccount);
        }

        AccountListener[] snapshot = copyListeners();

        for (AccountListener listener : snapshot) {
            listener.onAccountChanged(oldAccount, newAccount);
        }

    }

    @Override
    public void onAccountRemoved(Account account) {
        if (account == null) {
            throw new IllegalArgumentException("account is required");
        } else {
            // Listeners are notified before the session is removed, so inside onAccountRemoved
            // they can still reach this account's session through the accessors. The session is
            // then destroyed outside the lock; an account with no session is only announced.
            AccountListener[] snapshot = copyListeners();

            for (AccountListener listener : snapshot) {
                listener.onAccountRemoved(account);
            }

            AccountSession session;
            synchronized (accounts) {
                session = (AccountSession) accounts.remove(account);
            }

            if (session != null) {
                session.destroy();
            }

        }
    }
}
