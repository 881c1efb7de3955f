/*
 * Builds and maintains the roster list: section headers, each chat account's contacts and,
 * optionally, phonebook contacts loaded on a background thread. Listener callbacks may come from
 * any thread and are queued as (action, item) pairs. The first item queued schedules drainQueue on
 * the UI thread, which applies every pending action and then notifies the list once. Entries stay
 * sorted by compareItems, and findInsertPosition binary-searches that order for inserts and moves.
 * contactsByKey maps each bare JID to the AccountContact currently shown, so updates and removals
 * reach the right row.
 */
package com.tellevel.astrachat.views.roster;

import android.app.Activity;
import android.support.v4.util.LruCache;
import android.util.Pair;
import android.widget.TextView;

import app.contacts3.AccountContact;
import app.phonebook.PhoneBookManager;
import app.resources.AppResources.DrawableIds;
import app.resources.AppResources.LayoutIds;
import app.resources.AppResources.StringIds;
import app.resources.AppResources.ViewIds;
import app.xmpp.stanza.Presence;
import com.tellevel.astrachat.views.RosterContext;
import util.StringUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.SortedSet;

import unnamed.Account;
import unnamed.AccountManager;
import unnamed.AccountTypes;
import unnamed.AppConfig;
import unnamed.ChatHistoryListener;
import unnamed.ChatService;
import unnamed.Command;
import unnamed.ConnectionTracker;
import unnamed.ConnectionTrackerListener;
import unnamed.Contact;
import unnamed.PhonebookRegistrationManager;
import unnamed.ResultHandler;

public class RosterAdapter2 extends RosterAdapter implements ChatHistoryListener, ConnectionTrackerListener, RosterContext, PhonebookRegistrationManager.RegistrationListener, ResultHandler<AccountContact> {
    /**
     * Action codes stored as the first element of each queued Pair; drainQueue compares them with
     * equals.
     */
    private static final Integer ACTION_ADD = 1;
    private static final Integer ACTION_UPDATE = 2;
    private static final Integer ACTION_REMOVE = 3;
    private static final Integer ACTION_RESET = 4;
    /**
     * Holds at most 50 entries and is handed to every row converter built here, keyed by item id.
     */
    protected final LruCache avatarCache = new LruCache(50);
    /**
     * Maps a bare JID to the AccountContact last inserted or updated for it. Entries leave it only
     * through onItemRemoved.
     */
    private HashMap contactsByKey;
    /**
     * Guarded by its own monitor. enqueue fills it from any thread, and drainQueue empties it on
     * the UI thread.
     */
    private final LinkedList pendingQueue = new LinkedList();
    /**
     * Set only by the phonebook loading thread after it has queued every contact, so it stays
     * false when no phonebook load starts. It is volatile so isLoaded sees the write from other
     * threads.
     */
    private volatile boolean loaded;
    protected ChatService[] accounts;
    /**
     * Decides whether contacts sort available-first and whether new contact rows show presence.
     */
    private boolean sortByPresence;
    /**
     * Written on the UI thread: true when an account connects, false on disconnect or account
     * change.
     */
    private boolean connected = false;
    private Command phonebookSource;
    private Command facebookSource;

    /**
     * Each group name is looked up as a string resource and added only when found (id > 0). Type-1
     * accounts supply the country code, with the last one winning, and register for auth events
     * when registration is enabled. The phonebook is loaded only if phonebookConnected is true and
     * such an account supplied a country code.
     */
    public RosterAdapter2(Activity activity, ChatService[] accounts, Command initialPhonebookSource, Command initialFacebookSource, boolean showPresence, String[] groups, boolean phonebookConnected) {
        super(activity);
        contactsByKey = new HashMap();

        this.accounts = accounts;
        facebookSource = initialFacebookSource;
        phonebookSource = initialPhonebookSource;

        int countryCode = -1;

        for (String group : groups) {
            int id = activity.getResources().getIdentifier(group, "string", activity.getPackageName());
            if (id > 0) {
                add(id);
            }
        }

        ChatService[] accountList = accounts;
        int length = accountList.length;

        for (int i = 0; i < length; i++) {
            ChatService ct = accountList[i];
            Account account = ct.getAccount();

            if (account.getAccountType() == 1) {
                countryCode = account.getCountryCode();

                if (AppConfig.REGISTRATION_ENABLED) {
                    AccountManager.getAuth(account).setListener(this);
                }
            }

            AccountManager.getRoster(account).getContactList().addListener(this);
            AccountManager.getPresence(account).addListener(this);
            ct.addListener(this);
        }

        if (phonebookConnected && countryCode != -1) {
            PhoneBookManager manager = new PhoneBookManager(activity);
            manager.setState(countryCode);
            loadContacts(manager);
        }

        sortByPresence = showPresence;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Runs at the lowest thread priority. Each contact is queued as an add, so the list is still
     * changed only on the UI thread through drainQueue.
     */
    private void loadContacts(final PhoneBookManager manager) {
        Thread loadThread = new Thread(new Runnable() {
            public void run() {
                for (app.contacts.Contact contact : (SortedSet<app.contacts.Contact>) manager.getContacts()) {
                    enqueue(RosterAdapter2.ACTION_ADD, contact);
                }

                loaded = true;
            }
        });
        loadThread.setPriority(1);
        loadThread.start();
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    /**
     * Locks the cache as ContactEntry does, then drops every avatar and retry Date, so each row
     * loads again on its next bind.
     */
    public void clearCache() {
        synchronized (avatarCache) {
            avatarCache.evictAll();
        }
    }

    public ChatService[] getAccounts() {
        return accounts;
    }

    /**
     * The refresh indicator is turned on here and off on success or failure, but only when the
     * host activity is a RosterViewActivity.
     */
    @Override
    public void onStart() {
        if (activity instanceof RosterViewActivity) {
            ((RosterViewActivity) activity).changeRefreshNotification(true);
        }
    }

    @Override
    public void onFailure() {
        if (activity instanceof RosterViewActivity) {
            ((RosterViewActivity) activity).changeRefreshNotification(false);
        }
    }

    @Override
    public void onSuccess() {
        if (activity instanceof RosterViewActivity) {
            ((RosterViewActivity) activity).changeRefreshNotification(false);
        }
    }

    @Override
    public void onTextChanged(String status) {
    }

    @Override
    public void onAccountChanged(final Account account) {
        // The loop stops at the first entry that is not a header, so only headers at the top of
        // the list get status 4.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                connected = false;

                for (int i = 0; i < getEntryCount(); ++i) {
                    ViewConverter item = getEntry(i);

                    if (!(item instanceof GroupRosterItem)) {
                        break;
                    }

                    updateSectionHeader((GroupRosterItem) item, account, 4);
                }

                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onAccountRemoved(Account account) {
    }

    @Override
    public int getItemViewType(int idx) {
        // Returns -2 when there is no entry at idx. Otherwise it returns the entry's own type: 0
        // or 1 for chat contacts, 2 for phonebook contacts and 3 for headers, which fits the count
        // of 4.
        ViewConverter converter = findEntry(idx);
        return converter != null ? converter.getViewType() : -2;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    public void onComplete(AccountContact item) {
        // A null item is rejected with a NullPointerException rather than queued.
        if (item == null) {
            throw new NullPointerException(this.getClass().getName() + ".onAdded");
        } else {
            enqueue(ACTION_ADD, item);
        }
    }

    /**
     * Only the step from an empty queue to one item posts drainQueue, so a burst of events
     * schedules a single drain, and later items join the queue that drain is already emptying. If
     * a drain finds the queue empty and returns just before a new add, that add sees size 1 and
     * posts a fresh drain.
     */
    private void enqueue(Integer code, Object item) {
        synchronized (pendingQueue) {
            pendingQueue.add(new Pair(code, item));

            if (pendingQueue.size() == 1) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        drainQueue();
                    }
                });
            }

        }
    }

    /**
     * Each poll holds the lock only briefly, so producers are not blocked while an action runs.
     * Every action is applied silently. Once the queue is found empty, the list is notified a
     * single time and any active filter text is applied again so filtered results reflect the
     * changes.
     */
    private void drainQueue() {
        while (true) {
            Pair current;
            synchronized (pendingQueue) {
                current = (Pair) pendingQueue.poll();
            }

            if (current == null) {
                notifyDataSetChanged();

                // If we are currently filtering results
                if(filterText.length() > 0) {
                    getFilter().filter(filterText);
                }

                return;
            }

            if (((Integer) current.first).equals(ACTION_ADD)) {
                insertItem(current.second, true);
            } else if (((Integer) current.first).equals(ACTION_UPDATE)) {
                // Update items are (original, modified) Pairs. Only the modified contact is passed
                // on, and updateContact finds the row shown for it by bare JID.
                updateContact((AccountContact) ((Pair) current.second).second, true);
            } else if (((Integer) current.first).equals(ACTION_REMOVE)) {
                removeFromAdapter(current.second, true);
            } else if (((Integer) current.first).equals(ACTION_RESET)) {
                reset(current.second, true);
            }
        }
    }

    @Override
    protected void insertItem(Object item, boolean silent) {
        if (item instanceof AccountContact) {
            insertContact((AccountContact) item, silent);
        } else if (item instanceof app.contacts.Contact) {
            insertPhonebookContact((app.contacts.Contact) item, silent);
        } else if (item instanceof Integer) {
            insertSectionHeader((Integer) item, silent);
        }
    }

    private void insertContact(AccountContact item, boolean silent) {
        Contact contact = item.getContact();
        String key = contact.getJid().getBareJid();
        AccountContact existingItem = (AccountContact) contactsByKey.get(key);

        // A JID that is already shown is handed to updateContact. A new contact is skipped if it
        // is pending delete, and also if it is blocked or unavailable, unless its account forces
        // connection.
        if (existingItem != null) {
            updateContact(item, silent);
        } else {
            if (contact.isPendingDelete()) {
                return;
            }

            Account account = item.getAccount();

            if (contact.isBlocked() || !item.getDetails().isAvailable()) {
                if (!account.isForceConnect()) {
                    return;
                }
            }

            // Accounts of type 2 get view type 1; all others get 0.
            ContactEntry converter = this.createContactEntry(account.getAccountType() == 2 ? 1 : 0, item);

            // Presence display follows sortByPresence alone; the connected flag does not change
            // the outcome.
            if (this.connected && this.sortByPresence) {
                converter.setShowPresence(true);
            } else if (this.sortByPresence) {
                converter.setShowPresence(true);
            } else {
                converter.setShowPresence(false);
            }

            // The position is computed against the current sorted list, before the map and the
            // list change.
            int position = this.findInsertPosition(item);
            this.contactsByKey.put(key, item);
            this.insertAt(position, (ViewConverter) converter, silent);
        }

    }

    protected ContactEntry createContactEntry(int type, AccountContact item) {
        return new ContactEntry(this, LayoutIds.roster_list_entries, type, item, ViewIds.nickname, ViewIds.avatar, ViewIds.personal_message, ViewIds.presence, avatarCache, accounts);
    }

    private void insertPhonebookContact(app.contacts.Contact item, boolean silent) {
        PhoneContactConverter converter = new PhoneContactConverter(this, LayoutIds.roster_list_entries, 2, item, ViewIds.nickname, ViewIds.presence, ViewIds.avatar, avatarCache);
        int position = this.findInsertPosition(item);
        this.insertAt(position, (ViewConverter) converter, silent);
    }

    private void insertSectionHeader(Integer labelId, boolean silent) {
        int actionIcon = 0;
        Command actionCommand = null;

        // The phonebook and Facebook headers get an invite icon and command only while that
        // command can execute. Any other header gets icon 0 and no command.
        if (labelId.equals(StringIds.label_phonebook) && phonebookSource.canExecute()) {
            actionIcon = DrawableIds.invite_phonebook;
            actionCommand = phonebookSource;
        } else if (labelId.equals(StringIds.label_facebook) && facebookSource.canExecute()) {
            actionIcon = DrawableIds.invite_fb;
            actionCommand = facebookSource;
        }

        GroupRosterItem item = new GroupRosterItem(this, LayoutIds.divider, 3, labelId, actionIcon, actionCommand);
        this.insertAt(findInsertPosition(labelId), (ViewConverter) item, silent);
    }

    /**
     * Binary search with compareItems that stops early on an entry equal to c, which is how
     * updateContact locates a shown item. Otherwise it narrows lb and ub, then steps one past the
     * last probe if that entry sorts before c. Example: for entries ranked [1,2,4] and a new
     * rank-3 item, probe 1 (rank 2) sets lb=2, probe 2 (rank 4) sets ub=2, entry 2 is not smaller,
     * so the result is 2.
     */
    private int findInsertPosition(Object c) {
        if (getEntryCount() == 0) {
            return 0;
        } else {
            int iterations = 0;
            int lb = 0;
            int ub = this.getEntryCount();

            while (lb < ub) {
                iterations = lb + (ub - lb) / 2;
                int result = this.compareItems(this.getEntry(iterations).getData(), c);

                if (result > 0) {
                    ub = iterations;
                } else {
                    if (result >= 0) {
                        break;
                    }

                    lb = iterations + 1;
                }
            }

            if (this.compareItems(this.getEntry(iterations).getData(), c) < 0 && this.getEntryCount() != 0) {
                ++iterations;
            }

            return iterations;
        }
    }

    /**
     * Header ranks: official 1, all contacts 2, Facebook 3, phonebook 4, others 5. Type-1 contacts
     * rank 1 if subscribed and 2 if not; type-2 contacts rank 3, phonebook contacts 4 and anything
     * else 5. Each contact therefore sorts into the group under its header.
     */
    private int getSortRank(Object item) {
        if (item instanceof Integer) {
            int group = ((Integer) item).intValue();

            if (group == StringIds.label_official_account) {
                return 1;
            } else if (group == StringIds.label_allContactsGroup) {
                return 2;
            } else if (group == StringIds.label_facebook) {
                return 3;
            } else {
                return group == StringIds.label_phonebook ? 4 : 5;
            }
        } else if (item instanceof AccountContact) {
            AccountContact contact = (AccountContact) item;

            switch (contact.getAccount().getAccountType()) {
                case 1:
                    return !this.isVisible(contact.getContact()) ? 2 : 1;
                case 2:
                    return 3;
                default:
                    return 5;
            }
        } else {
            return item instanceof app.contacts.Contact ? 4 : 5;
        }
    }

    /**
     * Within one rank, a header on the left always compares smaller. findInsertPosition calls this
     * with the existing entry on the left, so a new header goes after existing headers of its rank
     * and before items of that rank.
     */
    private int compareItems(Object h1, Object h2) {
        int r1 = this.getSortRank(h1);
        int r2 = this.getSortRank(h2);

        if (r1 < r2) {
            return -1;
        } else if (r1 > r2) {
            return 1;
        } else if (h1 instanceof Integer) {
            return -1;
        } else if (h2 instanceof Integer) {
            return 1;
        } else if (h1 instanceof AccountContact) {
            AccountContact w1 = (AccountContact) h1;
            AccountContact w2 = (AccountContact) h2;
            Contact lhs = w1.getContact();
            Contact rhs = w2.getContact();

            // With presence sorting on, an available, unblocked contact comes before one that is
            // unavailable or blocked. Two contacts in the same state fall through to the name
            // comparison.
            if (this.sortByPresence) {
                Presence p1 = w1.getDetails();
                Presence p2 = w2.getDetails();

                if (!p1.isAvailable() || lhs.isBlocked()) {
                    if (p2.isAvailable() && !rhs.isBlocked()) {
                        return 1;
                    }
                } else if (!p2.isAvailable() || rhs.isBlocked()) {
                    return -1;
                }
            }

            // Ties on case-insensitive name are broken by account id, then by bare JID, so two
            // distinct contacts compare equal only if they have the same account id and JID.
            int name = w1.getContactName().compareToIgnoreCase(w2.getContactName());

            if (name != 0) {
                return name;
            } else {
                int acc1 = w1.getAccount().getAccountId();
                int acc2 = w2.getAccount().getAccountId();

                if (acc1 < acc2) {
                    return -1;
                } else if (acc1 > acc2) {
                    return 1;
                } else {
                    String jid1 = lhs.getJid().getBareJid();
                    String jid2 = rhs.getJid().getBareJid();
                    return jid1.compareTo(jid2);
                }
            }
        } else if (h1 instanceof app.contacts.Contact) {
            app.contacts.Contact w11 = (app.contacts.Contact) h1;
            app.contacts.Contact w21 = (app.contacts.Contact) h2;
            // Phonebook contacts order by display name ignoring case, with uid as the tie-breaker.
            int name1 = w11.displayName.compareToIgnoreCase(w21.displayName);
            return name1 == 0 ? w11.uid.compareTo(w21.uid) : name1;
        } else {
            throw new IllegalArgumentException(this.getClass().getName() + ".compare");
        }
    }

    private boolean isVisible(Contact contact) {
        return contact.isSubscribed();
    }

    public void onError(AccountContact item) {
        // A null item is rejected; a non-null item is queued as a removal.
        if (item == null) {
            throw new NullPointerException(this.getClass().getName() + ".onRemoved");
        } else {
            enqueue(ACTION_REMOVE, item);
        }
    }

    public void onProgress(AccountContact original, AccountContact modified) {
        // Both the original and the modified contact must be non-null; they are queued together as
        // one update Pair.
        if (original != null && modified != null) {
            enqueue(ACTION_UPDATE, new Pair(original, modified));
        } else {
            throw new NullPointerException(this.getClass().getName() + ".onUpdated");
        }
    }

    @Override
    protected void removeFromAdapter(Object item, boolean silent) {
        // The removal passes on the AccountContact stored for the JID, the same instance the shown
        // entry holds, rather than the caller's object. JIDs that are not shown are ignored.
        if (item instanceof AccountContact) {
            AccountContact cached = (AccountContact) contactsByKey.get(((AccountContact) item).getContact().getJid().getBareJid());

            if (cached != null) {
                super.removeFromAdapter(cached, silent);
            }
        } else {
            super.removeFromAdapter(item, silent);
        }
    }

    private void updateContact(AccountContact item, boolean silent) {
        // Get the previous item
        AccountContact original = (AccountContact) contactsByKey.get(item.getContact().getJid().getBareJid());

        // A contact that is not shown yet goes through insertContact, with the same skip rules for
        // new contacts.
        if (original == null) {
            insertContact(item, silent);
        } else {
            // Remove contact
            if (item.getContact().isPendingDelete()) {
                removeFromAdapter(original, silent);
            } else {
                Account account = item.getAccount();

                // A shown contact that becomes blocked or unavailable is removed, unless its
                // account forces connection.
                if (item.getContact().isBlocked() || !item.getDetails().isAvailable()) {
                    if (!account.isForceConnect()) {
                        removeFromAdapter(original, silent);
                        return;
                    }
                }

                // orig is found with the previous data, which the row still holds at this point,
                // so it is the row's current index. index is where the new data sorts. The data is
                // swapped before moveEntry shifts the row.
                int orig = findInsertPosition(original);
                int index = findInsertPosition(item);

                ContactEntry itemEntry = (ContactEntry) getEntry(orig);
                itemEntry.setData(item);

                contactsByKey.put(item.getContact().getJid().getBareJid(), item);

                // A changed nickname drops the cache entry under this row's item id, so the avatar
                // is loaded again on the next bind.
                if (!original.getContact().getNickname().equalsIgnoreCase(item.getContact().getNickname()))
                    avatarCache.remove(getItemId(orig));

                moveEntry(orig, index);

                if (!silent) {
                    notifyDataSetChanged();
                }

                return;
            }
        }
    }

    @Override
    public void onStart(Object context) {
        // A null context is rejected; otherwise a reset is queued and later applied through reset
        // on the UI thread.
        if (context == null) {
            throw new NullPointerException(this.getClass().getName() + ".onReset");
        } else {
            enqueue(ACTION_RESET, context);
        }
    }

    /**
     * Detaches this adapter from each service and its presence. The auth listener is cleared for
     * every account not of type 2 when registration is enabled.
     */
    public void unregisterListeners() {
        ChatService[] accountList = accounts;
        int length = accountList.length;

        for (int i = 0; i < length; ++i) {
            ChatService ct = accountList[i];
            ct.removeListener(this);
            AccountManager.getPresence(ct.getAccount()).removeListener(this);

            if (AppConfig.REGISTRATION_ENABLED && ct.getAccount().getAccountType() != 2) {
                AccountManager.getAuth(ct.getAccount()).setListener((PhonebookRegistrationManager.RegistrationListener) null);
            }
        }

    }

    @Override
    protected String[] getFilterTerms(int idx) {
        // Chat contacts are filtered by display name. Phonebook contacts use their first or last
        // name, or both joined without a space when both are present. Any other entry gets no
        // terms.
        ViewConverter item = getEntry(idx);
        String[] terms;

        if (item instanceof ContactEntry) {
            terms = new String[]{((AccountContact) ((ContactEntry) item).getData()).getContactName()};
        } else if (item instanceof PhoneContactConverter) {
            app.contacts.Contact contact = (app.contacts.Contact) ((PhoneContactConverter) item).getData();
            terms = new String[]{StringUtils.isEmpty(contact.firstName) ? contact.lastName : (StringUtils.isEmpty(contact.lastName) ? contact.firstName : contact.firstName + contact.lastName)};
        } else {
            terms = new String[0];
        }

        return terms;
    }

    @Override
    protected void onItemRemoved(ViewConverter item) {
        // Keeps contactsByKey in step with the list: once a chat contact's row is removed, its JID
        // is dropped, so a later add inserts it again.
        if (item instanceof ContactEntry) {
            contactsByKey.remove(((AccountContact) ((ContactEntry) item).getData()).getContact().getJid().getBareJid());
        }

    }

    @Override
    protected void onListReset() {
    }

    @Override
    public void onConnectionStateChanged(final Account account, ConnectionTracker.ConnectionState state) {
        switch (state) {
            case CONNECTING:
                connectionConnecting(account);
                break;
            case CONNECTED:
                onAccountConnected(account);
                break;
            case DISCONNECTED:
                onAccountDisconnected(account);
                break;
            default:
                break;
        }

    }

    /**
     * Every header in the list that matches the account gets status 2; the scan does not stop
     * early.
     */
    private void connectionConnecting(final Account account) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                for (int i = 0; i < getEntryCount(); ++i) {
                    ViewConverter item = getEntry(i);

                    if (item instanceof GroupRosterItem) {
                        updateSectionHeader((GroupRosterItem) item, account, 2);
                    }
                }

                notifyDataSetChanged();
            }
        });
    }

    private void onAccountConnected(final Account account) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                connected = true;

                // The scan stops at the first entry that is neither a chat contact nor a header,
                // so phonebook rows and anything after them are skipped. Matching headers get
                // status 3, and this account's contacts show presence only when sortByPresence is
                // on.
                for (int i = 0; i < getEntryCount(); ++i) {
                    ViewConverter item = getEntry(i);

                    if (!(item instanceof ContactEntry) && !(item instanceof GroupRosterItem)) {
                        break;
                    }

                    if (item instanceof ContactEntry) {
                        if (((AccountContact) ((ContactEntry) item).getData()).getAccount().equals(account)) {
                            if (sortByPresence) {
                                ((ContactEntry) item).setShowPresence(true);
                            }
                        }
                    } else {
                        updateSectionHeader((GroupRosterItem) item, account, 3);
                    }
                }

                notifyDataSetChanged();
            }
        });
    }

    private void onAccountDisconnected(final Account account) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                connected = false;

                // Uses the same scan as onAccountConnected. Matching headers get status 1, and
                // this account's contacts switch to last-seen display.
                for (int i = 0; i < getEntryCount(); ++i) {
                    ViewConverter item = getEntry(i);

                    if (!(item instanceof ContactEntry) && !(item instanceof GroupRosterItem)) {
                        break;
                    }

                    if (item instanceof ContactEntry) {
                        if (((AccountContact) ((ContactEntry) item).getData()).getAccount().equals(account)) {
                            ((ContactEntry) item).setShowPresence(false);
                        }
                    } else {
                        updateSectionHeader((GroupRosterItem) item, account, 1);
                    }
                }

                notifyDataSetChanged();
            }
        });
    }

    /**
     * Callers pass 1 on disconnect, 2 while connecting, 3 on connect and 4 on account change.
     * Headers are matched by their resolved text, not their resource id.
     */
    private void updateSectionHeader(GroupRosterItem sectionHeader, Account account, int connectionStatus) {
        String header = activity.getResources().getString(((Integer) sectionHeader.getData()).intValue());

        // A header is updated only if it is not the phonebook header. It must also be either the
        // official or all-contacts header with an account of type PRIMARY_TYPE, or a header
        // whose text equals the account name.
        if (!header.equals(activity.getResources().getString(StringIds.label_phonebook)) && ((header.equals(activity.getResources().getString(StringIds.label_official_account)) || header.equals(activity.getString(StringIds.label_allContactsGroup))) && account.getAccountType() == AccountTypes.PRIMARY_TYPE || header.equals(account.getAccountName()))) {
            sectionHeader.setStatus(connectionStatus);
        }
    }

    /**
     * Holds a row's text views, looked up once per inflated row in ContactEntry.getView. The image
     * and timestamp fields are inherited from the base holder.
     */
    public static class ViewHolder extends RosterAdapter.ViewHolder {
        public TextView nicknameView;
        public TextView presenceView;
        public TextView messageView;
    }
}
