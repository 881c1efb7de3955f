/*
 * Keeps a list of recent chats across several accounts: a divider row first, then one row per
 * chat, newest message first. Chat, connection, presence and contact events can arrive on any
 * thread. Each chat handler resolves the chat to an AccountContact through the matching
 * ChatService, reads the chat's last message, and posts the list change to the UI thread with
 * runOnUiThread. Rows are placed by a binary search that uses compareItems. The avatar cache is
 * shared by every row. destroy may be called once; after it, onEvent1 and the runnables posted by
 * onEvent2, onEvent3 and the unread-count handler do nothing.
 */
package com.tellevel.astrachat.views.roster;

import android.app.Activity;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.TextView;

import com.tellevel.astrachat.views.HashUtils;
import com.tellevel.astrachat.views.RosterContext;
import app.contacts3.AccountContact;
import app.resources.AppResources;
import unnamed.Account;
import unnamed.AccountManager;
import unnamed.ChatConnection;
import unnamed.ChatHistoryListener;
import unnamed.ChatHistoryRepository;
import unnamed.ChatItem;
import unnamed.ChatMessageModel2;
import unnamed.ChatService;
import unnamed.ChatSession;
import unnamed.Contact;
import unnamed.ConnectionTrackerListener;
import unnamed.ConnectionTracker;
import unnamed.Log2;
import unnamed.Message;
import unnamed.MessageHandler;
import unnamed.ResultHandler;
import unnamed.StickerEventHandler;
import unnamed.MessageItem;
import xmpp.stream.Jid;

/**
 * Acts as its own listener for chats, connections, presence and contacts. The callbacks onEvent1,
 * onEvent2 and onEvent3 build, remove and refresh chat rows.
 */
public class ActiveChatsAdapter extends RosterAdapter implements ChatHistoryListener,
        ConnectionTrackerListener, RosterContext, ResultHandler<AccountContact>, MessageHandler, StickerEventHandler {

    /**
     * Holds the text views of one chat row, plus the hash of that row's last message.
     */
    public static class ActiveChatsViewHolder extends ViewHolder {
        TextView nameView;
        TextView lastChatView;
        TextView timeView;
        TextView unreadView;
        String hash;
    }

    /**
     * Shared with every ChatItemConverter row and with AvatarLoadTask. clearCache and
     * AvatarLoadTask lock on this cache object before they touch it.
     */
    private LruCache             avatarCache;
    private ChatConnection[] chatManagers;
    private ChatService[] contactsManagers;
    /**
     * Set by destroy. Checked by onEvent1 and inside the UI-thread runnables, so that events
     * arriving after teardown change no rows.
     */
    private boolean              destroyed = false;

    public ActiveChatsAdapter(Activity activity,
                              ChatHistoryRepository[] repositories,
                              final ChatConnection[] chatManagers,
                              final ChatService[] contactsManagers) {
        super (activity);

        // Each array is required, and a null one fails at once with a NullPointerException that
        // names it. Empty arrays are accepted and register no listeners.
        if (repositories == null) {
            throw new NullPointerException(getClass().getName() + ".<init> - repositories");
        }

        if (chatManagers == null) {
            throw new NullPointerException(getClass().getName() + ".<init> - chatManagers");
        }

        if (contactsManagers == null) {
            throw new NullPointerException(getClass().getName() + ".<init> - contactsManager");
        }

        this.chatManagers = chatManagers;
        this.contactsManagers = contactsManagers;
        // LruCache counts each entry as size one by default, so this keeps at most 50 entries.
        this.avatarCache = new LruCache(50);

        // The string id is added as an Integer item, which insertItem turns into a divider row; on
        // the empty list it lands at position 0.
        add(AppResources.StringIds.label_options_chats);

        // Every account's connection state reaches the header, as on the contacts page.
        for (ChatConnection chatManager : this.chatManagers) {
            chatManager.addListener(this);
            chatManager.getSession().addListener(this);
            final Account account = chatManager.getAccount();
            AccountManager.getPresence(account).addListener(this);
            Log2.debug("ActiveChatsAdapter", "add XMPP Connection Listener");
        }

        // Every contact service also gets this adapter as a listener. findContactsManager later
        // searches these same services to resolve each chat's account.
        for (ChatService contactsManager : this.contactsManagers) {
            contactsManager.addListener(this);
        }
    }

    @Override
    public Activity getActivity() {
        return this.activity;
    }

    public void clearCache() {
        // Empties the shared cache under its lock, so later avatar loads find nothing cached.
        synchronized(this.avatarCache) {
            this.avatarCache.evictAll();
        }
    }

    public ChatService[] getContactsManagers() {
        return this.contactsManagers;
    }

    @Override
    public int getItemViewType(int position) {
        ViewConverter item = findEntry(position);

        // -2 marks a position with no entry. Otherwise the row supplies its own type: 0 for a
        // chat, 1 for a chat on an account of type 2, and 2 for a divider.
        if (item == null) {
            return -2;
        }

        return item.getViewType();
    }

    @Override
    public int getViewTypeCount() {
        // Matches the three types handed out: 0 and 1 by onEvent1, and 2 by addDivider.
        return 3;
    }

    @Override
    public void onEvent1(final ChatSession chat) {
        // Builds a new row for a chat; a chat with no last item gets no row. Any failure is logged
        // rather than thrown, including the IllegalArgumentException from findContactsManager for
        // an unknown account.
        try {
            if (this.destroyed) {
                return;
            }

            if (chat == null) {
                throw new NullPointerException(getClass().getName() + ".chatCreated - chat");
            }

            final AccountContact accountContact = this.getContactAccountPair(chat);

            if (accountContact == null) {
                Log2.error(getClass().getName() + ".chatCreated - no ContactAccountPair for " + chat.getContact().getShortName());
                return;
            }

            final ChatService contactsManager = findContactsManager(accountContact.getAccount());

            if (contactsManager == null) {
                Log2.error(getClass().getName() + ".chatCreated - no IContactsManager for " + chat.getContact().getShortName());
                return;
            }

            int viewType = 0;

            // Chats on accounts of type 2 use view type 1 and all others use 0, so the list keeps
            // separate recycled views for them.
            if (chat.getAccount().getAccountType() == 2) {
                viewType = 1;
            }

            final ChatItem lastItem = chat.getLastItem();

            if (lastItem != null) {
                final ChatItemConverter item = new ChatItemConverter(
                        this,
                        AppResources.LayoutIds.recent_chats_list_entries,
                        viewType,
                        accountContact,
                        AppResources.ViewIds.avatar,
                        AppResources.ViewIds.nickname,
                        AppResources.ViewIds.last_chat,
                        AppResources.ViewIds.timestamp,
                        AppResources.ViewIds.unread_chat,
                        this.avatarCache,
                        contactsManager.getPresenceService());
                final Message message = lastItem.getEntry();
                String text;
                // The preview text is chosen in this order. An expired message shows the burnt
                // label even if it is an image or sticker. Next come image items, then sticker
                // items. Any other item shows the message's getFrom value.
                if (message.isExpired()) {
                    text = this.activity.getString(AppResources.StringIds.label_message_is_burnt);
                } else if (lastItem instanceof ChatMessageModel2) {
                    text = this.activity.getString(AppResources.StringIds.image);
                } else if (lastItem instanceof MessageItem) {
                    text = this.activity.getString(AppResources.StringIds.sticker);
                } else {
                    text = message.getFrom();
                }

                // Combines the preview text, the recipient and the timestamp, so the same text
                // sent at another time gives a different hash.
                final String hash = HashUtils.deriveShortHash(text, message.getTo(), String.valueOf(message.getTimestamp()));

                item.setOffline(message.isOffline());
                item.setTimestamp(message.getTimestamp());
                item.setPriority(message.getPriority());
                item.setLastChat(text);
                item.setHash(hash);
                item.setExpireTime(message.getExpireTime());
                item.setId(message.getId());

                // The row is only built here. It is added on the UI thread, where insertItem
                // places it by timestamp.
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActiveChatsAdapter.this.add(item);
                    }
                });

                // This method runs again for a chat it may already listen to, for example when
                // onEvent3 or the unread handler finds no row. The listener is removed before it
                // is added again for that case.
                chat.removeListener(this);
                chat.addListener(this);
            }
        } catch (final Exception ex) {
            Log2.error(getClass().getName() + ".chatCreated", ex);
        }
    }

    @Override
    protected void insertItem(Object item, boolean refreshList) {
        // Chat rows go to their sorted slot and Integer items become dividers; any other type is
        // ignored.
        if (item instanceof ChatItemConverter) {
            ChatItemConverter chat = (ChatItemConverter)item;
            int pos = findInsertPosition(chat);
            insertAt(pos, chat, refreshList);
        } else if (item instanceof Integer) {
            addDivider((Integer)item, refreshList);
        }
    }

    private void addDivider(Integer dividerValue, boolean refreshList) {
        // Divider rows use view type 2, the third type counted by getViewTypeCount.
        GroupRosterItem item =
                new GroupRosterItem(this,
                                    AppResources.LayoutIds.divider,
                                    2,
                                    dividerValue,
                                    0,
                                    null);
        // An Integer has rank 2, and every existing row has rank 1. The search therefore always
        // moves right, and the divider lands after the last entry, or at 0 on an empty list.
        int pos = findInsertPosition(dividerValue);
        insertAt(pos, item, refreshList);
    }

    /**
     * Returns the index at which the item keeps the list ordered by compareItems. Example: with
     * entries divider, chat at 300 and chat at 100, a new chat at 200 is placed as follows. Index
     * 1 gives -1, so min becomes 2. Index 2 gives 1, so max becomes 2. The check below keeps 2,
     * which is between the two chats.
     */
    private int findInsertPosition(Object item) {
        if (getEntryCount() == 0) {
            return 0;
        }

        int index = 0;
        int min = 0;
        int max = getEntryCount();

        // binary search for the first position ordered after the item
        while (min < max) {
            index = min + ((max - min) / 2);

            int result = compareItems(getEntry(index), item);

            if (result > 0) {
                max = index;
            } else if (result < 0) {
                min = index + 1;
            } else {
                break;
            }
        }

        // The loop leaves index at the last entry it probed. If that entry still sorts before the
        // item, the slot is just past it.
        if (compareItems(getEntry(index), item) < 0) {
            if (getEntryCount() != 0) {
                index++;
            }
        }

        return index;
    }

    /**
     * Dividers and chat rows share rank 1. Anything else, such as the Integer passed for a new
     * divider, ranks 2 and sorts after them.
     */
    private int sortRank(Object item) {
        if (item instanceof GroupRosterItem) {
            return 1;
        } else if (item instanceof ChatItemConverter) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * A negative result means item1 sorts first. Within rank 1 a divider always sorts first, and
     * chats go newest first. On equal timestamps item1 wins, so a new chat lands after existing
     * chats with the same time.
     */
    private int compareItems(Object item1, Object item2) {
        int rank1 = sortRank(item1);
        int rank2 = sortRank(item2);

        if (rank1 < rank2) {
            return -1;
        } else if (rank1 > rank2) {
            return 1;
        } else {
            if (item1 instanceof GroupRosterItem) {
                return -1;
            } else if (item2 instanceof GroupRosterItem) {
                return 1;
            } else if (item1 instanceof ChatItemConverter) {
                ChatItemConverter chat1 = (ChatItemConverter)item1;
                ChatItemConverter chat2 = (ChatItemConverter)item2;

                if (chat1.getTimestamp() >= chat2.getTimestamp()) {
                    return -1;
                }

                return 1;
            }
        }

        // Two items of rank 2 cannot be ordered and raise IllegalArgumentException.
        throw new IllegalArgumentException(getClass().getName() + ".compare");
    }

    /**
     * Linear search by account equality. An account with no matching service throws instead of
     * returning null.
     */
    private ChatService findContactsManager(Account account) {
        for (ChatService contactsManager : this.contactsManagers) {
            if (contactsManager.getAccount().equals(account)) {
                return contactsManager;
            }
        }
        throw new IllegalArgumentException(getClass().getName() + ".getContactsManager - account not found");
    }

    /**
     * Returns null when the account's service does not know the chat's contact. Otherwise the pair
     * carries the contact's current presence from that same service.
     */
    private AccountContact getContactAccountPair(ChatSession chat) {
        Account account = chat.getAccount();
        ChatService contactsManager = this.findContactsManager(account);
        Contact contact = contactsManager.getContact(chat.getContact());

        if (contact == null) {
            return null;
        }

        return new AccountContact(account, contact, contactsManager.getPresence(contact.getJid()));
    }

    @Override
    public void onEvent3(final ChatSession chat) {
        // Refreshes the row of a chat whose last item changed. Message fields are read here into
        // finals, so the runnable applies this snapshot even if the chat moves on before the
        // runnable runs.
        final AccountContact accountContact = this.getContactAccountPair(chat);

        if (accountContact == null) {
            return;
        }

        ChatItem lastItem = chat.getLastItem();

        if (lastItem != null) {
            final Message message = lastItem.getEntry();
            String text;
            if (message.isExpired()) {
                text = this.activity.getString(AppResources.StringIds.label_message_is_burnt);
            } else if (lastItem instanceof ChatMessageModel2) {
                text = this.activity.getString(AppResources.StringIds.image);
            } else if (lastItem instanceof MessageItem) {
                text = this.activity.getString(AppResources.StringIds.sticker);
            } else {
                text = message.getFrom();
            }
            final boolean offline = message.isOffline();
            final long timestamp = message.getTimestamp();
            final String lastChat = text;
            final short priority = message.getPriority();
            final String hash = HashUtils.deriveShortHash(text, message.getTo(), String.valueOf(timestamp));
            final long expireTime = message.getExpireTime();
            final String id = message.getId();

            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (!ActiveChatsAdapter.this.destroyed) {
                        int position = findItemPosition(accountContact);

                        if (position >= 0) {
                            ChatItemConverter item = (ChatItemConverter)getEntry(position);
                            item.setData(accountContact);
                            item.setLastChat(lastChat);
                            item.setHash(hash);
                            item.setPriority(priority);
                            item.setOffline(offline);
                            item.setExpireTime(expireTime);
                            item.setId(id);

                            // Only a changed timestamp moves the row; all other updates keep its
                            // position.
                            if (item.getTimestamp() != timestamp) {
                                item.setTimestamp(timestamp);
                                ActiveChatsAdapter.this.moveEntry(position, 1);
                            }

                            ActiveChatsAdapter.this.notifyDataSetChanged();

                            // A running text filter is applied again, so the updated row is shown
                            // or hidden according to its new data.
                            if (ActiveChatsAdapter.this.filterText.length() > 0) {
                                getFilter().filter(ActiveChatsAdapter.this.filterText);
                            }
                        } else {
                            // No row exists yet, so one is built as for a new chat.
                            onEvent1(chat);
                        }
                    }
                }
            });
        }
    }

    /**
     * Finds the chat row with the same account and bare JID, so JIDs that differ only in resource
     * still match. Divider rows never match.
     */
    protected int findItemPosition(final AccountContact accountContact) {

        final Account account = accountContact.getAccount();
        final String bareJid = accountContact.getContact().getJid().getBareJid();
        return findItem(new ItemMatcher<ViewConverter>() {
            @Override
            public boolean matches(ViewConverter item) {
                if (item instanceof ChatItemConverter) {
                    AccountContact other = (AccountContact) item.getData();

                    if (!account.equals(other.getAccount())) {
                        return false;
                    }

                    if (!bareJid.equals(other.getContact().getJid().getBareJid())) {
                        return false;
                    }
                } else if (item instanceof GroupRosterItem) {
                    return false;
                }

                return true;
            }
        });
    }

    @Override
    public void onEvent2(final ChatSession chat) {
        // Removes the chat's row. onError receives the AccountContact stored in the row, not the
        // pair built here.
        final AccountContact accountContact = this.getContactAccountPair(chat);

        if (accountContact != null) {
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (!ActiveChatsAdapter.this.destroyed) {
                        int position = findItemPosition(accountContact);

                        if (position != -1) {
                            ActiveChatsAdapter.this.onError((AccountContact) ((ChatItemConverter)getEntry(position)).getData());
                        }
                    }
                }
            });
        }
    }

    /**
     * Nothing to do on completion; contact changes reach the rows through onProgress and onError.
     */
    public void onComplete(AccountContact accountContact) {
    }

    /**
     * The contact is gone, or its chat ended: its row is dropped.
     */
    public void onError(final AccountContact accountContact) {
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                removeFromAdapter(accountContact, false);
            }
        });
    }

    /**
     * Swaps in a contact's new data. When the nickname changes, ignoring case, the cache entry
     * under item.getId() is evicted first. The lookup and the eviction run on the calling thread;
     * the swap and the redraw run on the UI thread.
     */
    public void onProgress(AccountContact oldAccountContact, final AccountContact newAccountContact) {
        int position = findItemPosition(oldAccountContact);

        if (position >= 0) {
            final ChatItemConverter item = (ChatItemConverter)getEntry(position);
            if (!((AccountContact) item.getData()).getContact().getNickname().equalsIgnoreCase(newAccountContact.getContact().getNickname())) {
                this.avatarCache.remove(item.getId());
            }

            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    item.setData(newAccountContact);
                    ActiveChatsAdapter.this.notifyDataSetChanged();
                    if (ActiveChatsAdapter.this.filterText.length() > 0) {
                        getFilter().filter(ActiveChatsAdapter.this.filterText);
                    }
                }
            });
        }
    }

    /**
     * Callable once; a second call throws IllegalStateException. After the flag is set, each chat
     * connection drops this listener.
     */
    public void destroy() {
        if (this.destroyed) {
            throw new IllegalStateException(getClass().getName() + ".destroy - already destroyed");
        }

        this.destroyed = true;

        for (ChatConnection chatManager : this.chatManagers) {
            chatManager.removeListener(this);
        }
    }

    @Override
    protected String[] getFilterTerms(int position) {
        // Chat rows are filtered on the contact's name; all other rows give no terms.
        Object item = getEntry(position);

        if (item instanceof ChatItemConverter) {
            return new String[] {
                    ((AccountContact)((ChatItemConverter) getEntry(position)).getData()).getContactName()
            };
        }

        return new String[0];
    }

    /**
     * List resets, bound rows, start, state and data events need no handling in this adapter.
     */
    @Override
    protected void onListReset() {
    }

    @Override
    protected void onItemBound(ViewConverter item) {
    }

    @Override
    public void onStart(Object value) {
    }

    @Override
    public void onStateChanged(Jid jid, boolean state) {
    }

    @Override
    public void onDataReceived(Jid jid, String type, byte[] data) {
    }

    @Override
    public void onProgress(final ChatSession chat, final int current, final int unreadCount) {
        // Updates a chat's unread count. Chats with no last item are skipped, just as onEvent1
        // would build no row for them. A chat with no row gets one built through onEvent1.
        Log.d("Active Chats", "unreadCountChanged " + chat.getContact().getShortName());
        final AccountContact accountContact = this.getContactAccountPair(chat);

        if (accountContact == null) {
            return;
        }

        final ChatItem lastItem = chat.getLastItem();
        if (lastItem == null) {
            return;
        }

        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                if (!ActiveChatsAdapter.this.destroyed) {
                    int position = findItemPosition(accountContact);
                    if (position >= 0) {
                        ChatItemConverter item = (ChatItemConverter)getEntry(position);
                        item.setUnreadCount(unreadCount);
                        ActiveChatsAdapter.this.notifyDataSetChanged();
                    } else {
                        onEvent1(chat);
                    }
                }
            }
        });
    }

    @Override
    public void onTextChanged(String text) {
    }

    @Override
    public void onAccountChanged(Account account) {
        // Any account change sets every divider to status 4.
        updateDividerStatus(4);
    }

    @Override
    public void onAccountRemoved(Account account) {
    }

    @Override
    public void onConnectionStateChanged(Account account, ConnectionTracker.ConnectionState connectionState) {
        Log2.debug("ActiveChatsAdapter", "State changed to " + connectionState);
        switch(connectionState) {
            case DISCONNECTED:
                updateDividerStatus(1);
                break;
            case CONNECTING:
                updateDividerStatus(2);
                break;
            case CONNECTED:
                updateDividerStatus(3);
                break;
            default:
                break;
        }
    }

    private void updateDividerStatus(final int status) {
        // Sets the status on each divider row on the UI thread, then redraws the list once.
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                for (int i = 0; i < getEntryCount(); i++) {
                    ViewConverter item = getEntry(i);
                    if (item instanceof GroupRosterItem) {
                        ((GroupRosterItem)item).setStatus(status);
                    }
                }
                notifyDataSetChanged();
            }
        });
    }
}
