/*
 * Keeps accounts in a list supplied by the caller, which also serves as its own lock. The query
 * methods filter that list on isActive(), and each change is persisted through AppConfig. Saves
 * and purges change the list and write the config while holding that lock, then notify listeners
 * after releasing it. Listeners are held weakly in a copy-on-write list: addListener builds and
 * publishes a new list under listenersLock, and the notify methods iterate whichever list the
 * volatile field holds, without locking.
 */
package unnamed;

import app.contacts3.AccountContact;
import app.logging.TrafficLogger;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import util.StringUtils;

public class ConfigAccountRepository implements AccountRepository {

    /**
     * The accessors synchronize on this list itself; nextFreeAccountId relies on its caller
     * already holding that lock.
     */
    private final List accounts;
    /**
     * Replaced rather than mutated once published, so notifiers can iterate a snapshot without
     * locking.
     */
    private volatile List listeners;
    private final Object listenersLock;

    public ConfigAccountRepository(List accounts) {
        this.accounts = accounts;
        this.listeners = new ArrayList();
        this.listenersLock = new Object();
    }

    /**
     * Every contact of every account, each with its account.
     */
    public List<AccountContact> getContacts() {
        // Only accounts returned by getAllAccounts, those whose isActive() is false, contribute
        // contacts.
        final List<AccountContact> contacts = new ArrayList<AccountContact>();
        for (Iterator it = getAllAccounts().iterator(); it.hasNext();) {
            AccountManager.getSessionInfo((Account) it.next()).forEachContact(new AvatarManager.ContactHandler() {
                public void handle(AccountContact entry) {
                    contacts.add(entry);
                }
            });
        }
        return contacts;
    }

    @Override
    public List getAllAccounts() {
        // Returns a new list of the accounts whose isActive() is false, so changes to it do not
        // affect the repository.
        List results = accounts;
        synchronized (results) {
            ArrayList activeAccounts = new ArrayList();
            for (Iterator it = results.iterator(); it.hasNext();) {
                Account acc = (Account) it.next();
                if (!acc.isActive()) {
                    activeAccounts.add(acc);
                }
            }
            return activeAccounts;
        }
    }

    /**
     * Returns the first account whose isActive() is false and whose getAccountId() equals the
     * argument, or null if none matches.
     */
    public Account findActiveAccountByType(int accountId) {
        List results = accounts;
        synchronized (results) {
            for(Iterator it = results.iterator(); it.hasNext();) {
                Account acc = (Account) it.next();
                if(!acc.isActive() && acc.getAccountId() == accountId) {
                    return acc;
                }
            }
            return null;
        }
    }

    @Override
    public List getAccountsByType(int accountType) {
        // An unknown type fails fast with IllegalArgumentException, before the lock is taken.
        if(!AccountTypes.isValid(accountType)) {
            throw new IllegalArgumentException("invalid accountType " + accountType);
        }
        List results = accounts;
        synchronized (results) {
            ArrayList activeAccounts = new ArrayList();
            for(Iterator it = results.iterator(); it.hasNext();) {
                Account acc = (Account) it.next();
                if(!acc.isActive() && acc.getAccountType() == accountType) {
                    activeAccounts.add(acc);
                }
            }
            return activeAccounts;
        }
    }

    @Override
    public List getDeletedAccounts() {
        // Collects the accounts whose isActive() is true. getActiveAccounts, by contrast, copies
        // the whole list without filtering.
        List results = accounts;
        synchronized (results) {
            ArrayList deleted = new ArrayList();
            for(Iterator it = results.iterator(); it.hasNext();) {
                Account acc = (Account) it.next();
                if(acc.isActive()) {
                    deleted.add(acc);
                }
            }
            return deleted;
        }
    }

    @Override
    public List getActiveAccounts() {
        List results = accounts;
        synchronized (results) {
            return new ArrayList(results);
        }
    }

    @Override
    public void purgeDeletedAccounts() {
        // Matches are collected first and removed in one removeAll, so the list stays unchanged
        // while it is being iterated.
        List needsDeletion = new ArrayList();
        List results = accounts;
        synchronized (results) {
            for(Iterator it = results.iterator(); it.hasNext();) {
                Account acc = (Account) it.next();
                if(acc.isActive()) {
                    needsDeletion.add(acc);
                }
            }
            results.removeAll(needsDeletion);
            // The config is saved even when nothing was removed.
            AppConfig.getInstance().markDirty();
            AppConfig.getInstance().save();
        }
        // Listeners run after the lock is released, with one onAccountRemoved call per purged
        // account.
        for(Iterator it2 = needsDeletion.iterator(); it2.hasNext();) {
            Account acc = (Account) it2.next();
            notifyAccountDeleted(acc);
        }
    }

    @Override
    public void saveAccount(MutableAccount updated) {
        // Both checks throw IllegalArgumentException. An unmodified account then returns without
        // touching the list or the config.
        if(updated == null) {
            throw new IllegalArgumentException("account is required");
        }
        if(StringUtils.isEmpty(updated.getUsername())) {
            throw new IllegalArgumentException("Cannot save an account without a username.");
        }
        if(updated.isModified()) {
            // An account without a server time gets a new TrafficLogger with zero counters before
            // it is stored.
            if(updated.getServerTime() == null) {
                updated.setTrafficLogger(new TrafficLogger(updated.getAccountName(), 0L, 0L, 0L));
            }
            Account old = null;
            Account imStateAccount = null;
            List results = accounts;
            synchronized(results) {
                int listSize = results.size();
                int index = 0;
                // Finds the stored account equal to updated and replaces it in place with
                // updated.clone(), which keeps the list order.
                while(index < listSize) {
                    Account curr = (Account) results.get(index);
                    if(curr.equals(updated)) {
                        old = curr;
                        imStateAccount = (Account) updated.clone();
                        results.set(index, imStateAccount);
                        break;
                    }
                    index++;
                }
                // No match means a new account. Its id is set on updated before cloning, and the
                // clone is appended.
                if(old == null) {
                    updated.setAccountId(nextFreeAccountId());
                    imStateAccount = (Account) updated.clone();
                    results.add(imStateAccount);
                }
                AppConfig.getInstance().markDirty();
                AppConfig.getInstance().save();
            }
            // Notification happens outside the lock. An update passes both the previously stored
            // instance and the new clone.
            if(old != null) {
                notifyAccountUpdated(old, imStateAccount);
            } else {
                notifyAccountAdded(imStateAccount);
            }
            // Clearing the flag last makes a repeat save with no further edits a no-op.
            updated.clearModified();
        }
    }

    private int nextFreeAccountId() {
        // Takes the low 31 bits of currentTimeMillis, so the id is never negative; for example,
        // 4294967297 ms masks to 1. Zero and ids already in use are skipped by looping until the
        // clock yields a free value.
        int id = 0;
        do {
            id = (int) (System.currentTimeMillis() & 2147483647L);
            if(id != 0) {
                List results = accounts;
                boolean found = false;
                for(Iterator it2 = results.iterator(); it2.hasNext();) {
                    Account acct = (Account) it2.next();
                    if(acct.getAccountId() == id) {
                        found = true;
                        break;
                    }
                }
                if(!found) {
                    return id;
                }
            }
        } while(true);
    }

    @Override
    public MutableAccount createMutableCopy(Account account) {
        if(account == null) {
            throw new IllegalArgumentException("account is required");
        }
        // Re-reads the stored account by id. If none matches, the lookup returns null and the next
        // line throws NullPointerException.
        account = findActiveAccountByType(account.accountId);
        if(account.active) {
            throw new IllegalArgumentException("can not create a mutable instance of a deleted account");
        }
        return new MutableAccount((Account) account.clone());
    }

    @Override
    public MutableAccount toMutableAccount(Account accountInfo) {
        if(accountInfo == null) {
            throw new IllegalArgumentException("account is required");
        }
        MutableAccount result;
        // An account that is already mutable is returned as is, not copied; only other accounts
        // are checked against the active flag and cloned.
        if(accountInfo instanceof MutableAccount) {
            result = (MutableAccount) accountInfo;
        } else {
            if(accountInfo.active) {
                throw new IllegalArgumentException("can not create a mutable instance of a deleted account");
            }
            result = new MutableAccount((Account) accountInfo.clone());
        }
        return result;
    }

    @Override
    public void addListener(AccountListener changeListener) {
        // A null listener throws NullPointerException, and a listener already registered (compared
        // by identity) is not added twice.
        if(changeListener == null) {
            throw new NullPointerException("ConfigAccountRepository::addListener");
        }
        Object obj2 = listenersLock;
        synchronized (obj2) {
            for(Iterator it = listeners.iterator(); it.hasNext(); ) {
                final WeakReference current = (WeakReference)it.next();
                final AccountListener curListener = (AccountListener)current.get();

                if(changeListener == curListener) {
                    return;
                }
            }

            // Builds a replacement list without references whose listener was collected, then
            // publishes it with one volatile write. Concurrent notifiers therefore see either the
            // old list or the new one, never a mix.
            ArrayList newListeners = new ArrayList();
            for(Iterator it = listeners.iterator(); it.hasNext(); ) {
                WeakReference current = (WeakReference)it.next();
                if(current.get() != null) {
                    newListeners.add(current);
                }
            }

            newListeners.add(new WeakReference(changeListener));
            listeners = newListeners;
        }
    }


    private void notifyAccountAdded(Account real) {
        // Reads the volatile field once and iterates that snapshot. Cleared references are
        // skipped, and each listener's exception is logged so the remaining listeners are still
        // notified.
        List mylisteners = listeners;
        for(Iterator it = mylisteners.iterator(); it.hasNext(); ) {
            WeakReference weakRef = (WeakReference) it.next();
            AccountListener listener = (AccountListener) weakRef.get();
            if(listener != null) {
                try {
                    listener.onAccountAdded(real);
                } catch(Exception ex) {
                    Log2.error("ConfigAccountRepository::notifyAdded", ex);
                }
            }
        }
    }


    private void notifyAccountUpdated(Account original, Account real) {
        // Uses the same snapshot and error handling as notifyAccountAdded, passing both the
        // replaced instance and its replacement.
        List mylisteners = listeners;
        for(Iterator it = mylisteners.iterator(); it.hasNext(); ) {
            WeakReference weakRef = (WeakReference) it.next();
            AccountListener listener = (AccountListener) weakRef.get();
            if(listener != null) {
                try {
                    listener.onAccountChanged(original, real);
                } catch(Exception ex) {
                    Log2.error("ConfigAccountRepository::notifyAdded", ex);
                }
            }
        }
    }


    private void notifyAccountDeleted(Account real) {
        List mylisteners = listeners;
        for(Iterator it = mylisteners.iterator(); it.hasNext(); ) {
            WeakReference weakRef = (WeakReference) it.next();
            AccountListener listener = (AccountListener) weakRef.get();
            if(listener != null) {
                try {
                    listener.onAccountRemoved(real);
                } catch(Exception ex) {
                    Log2.error("ConfigAccountRepository::notifyAdded", ex);
                }
            }
        }
    }
}
