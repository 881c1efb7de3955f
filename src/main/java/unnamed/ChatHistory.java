package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Ordered timeline of chat items with an id-to-position index. Every item in messages is indexed
 * under its entry id at its list position.
 */
public class ChatHistory implements Iterable {
  private static final Integer ONE = 1;
  private static final Integer TWO = 2;
  private int pendingOps;
  private String chatId;
  private SessionState account;
  /**
   * Long.MIN_VALUE means no timestamp is stored; clearHistory resets to it.
   */
  private long lastTimestamp = Long.MIN_VALUE;
  /* This object is used to guard access to the pending operation counter. */
  private final Object counterLock = new Object();
  /* Guards access to model insertion */
  private final Object lock = new Object();
  /* Holds all of the MessageItems in the timeline for this chat. */
  private ArrayList messages = new ArrayList();
  /* Provides a fast lookup mechanism for chat models. */
  private java.util.Map indexById = new HashMap();
  private int unreadCount = 0;
  /* Used to track the currently selected chat item. */
  private int selectedIndex = -1;
  /* Holds all the chat listeners. */
  private java.util.List listeners = new ArrayList();
  /* The user's draft message. */
  private String draft = "";

  private final LinkedList pendingQueue = new LinkedList();
  private final int maxSize;

  /**
   * Creates a new <code>ChatHistory()</code> object.
   */
  public ChatHistory(final int capacity) {
    maxSize = capacity;
  }

  public ChatHistory() {
    this(-1);
  }

/* Listener methods */

  /**
   * Adds a listener to receive data about updates to this history. The new listener is first told
   * about every item already in the history.
   *
   * @param l the listener to add.
   */
  public void addListener( final StatusListener2 l) {
    for (final Iterator iter = messages.iterator(); iter.hasNext();) {
      final ChatItem item = (ChatItem) iter.next();

      l.onEnter(this, item);
    }
    listeners.add(l);
  }

  /**
   * Removes the specified listener from the chat history's list of listeners.
   *
   * @param l the listener to remove.
   */
  public void removeListener( final StatusListener2 l) {
    listeners.remove(l);
  }

  /**
   * Gets the selected index for this history.
   *
   * @return selected index for this history
   */
  public int getSelectedIndex() {
    return selectedIndex;
  }

  /**
   * Sets the selected index for this history.
   *
   * @param selectedIndex new selected index for this history.
   */
  public void setSelectedIndex(final int selectedIndex) {
    if (selectedIndex != this.selectedIndex) {
      this.selectedIndex = selectedIndex;
    }
  }

  /**
   * Gets the id of this chat.
   *
   * @return the id of this chat.
   */
  public String getChatId() {
    return chatId;
  }

  /**
   * Sets the id of this chat.
   *
   * @param copy the id of this chat.
   */
  public void setChatId(final String copy) {
    // copy must not be null, because equals is called on it.
    if (!copy.equals(this.chatId)) {
      chatId = copy;
    }
  }

  /**
   * Gets the account details for this chat history.
   *
   * @return this chat's account details
   */
  public SessionState getAccount() {
    return account;
  }

  /**
   * Sets the account details for this chat history.
   *
   * @param account the session info related to this chat.
   */
  public void setAccount(final SessionState account) {
    this.account = account;
  }

  /**
   * Gets the timestamp stored for this chat.
   *
   * @return the timestamp stored for this chat.
   */
  public long getLastTimestamp() {
    return lastTimestamp;
  }

  /**
   * Sets the timestamp stored for this chat.
   *
   * @param timestamp the timestamp to store.
   */
  public void setLastTimestamp(final long timestamp) {
    lastTimestamp = timestamp;
  }

  /**
   * Returns the live queue. getOrAddModel and updateModel append to it, and only clearPending
   * empties it.
   */
  public LinkedList getPendingQueue() {
    return pendingQueue;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Iterator iterator() {
    return messages.iterator();
  }


  /**
   * Increments and returns the number of operations pending on this object.
   *
   * @return the number of pending operations.
   */
  public int beginOp() {
    // The counter has its own lock, so counting never waits on model changes. Nothing stops it
    // going below zero if endOp is called more often than beginOp.
    synchronized (counterLock) {
      return ++pendingOps;
    }
  }

  /**
   * Decrements and returns the number of operations pending on this object.
   *
   * @return the number of pending operations.
   */
  public int endOp() {
    synchronized (counterLock) {
      return -- pendingOps;
    }
  }

  /**
   * Gets the lock protecting the model data of this object.
   *
   * @return the model object lock.
   */
  public Object getLock() {
    return lock;
  }

  /**
   * Removes all the message in the chat
   */
  public void clearHistory() {
    // Only the items, the index and the timestamp are reset. pendingQueue, selectedIndex and
    // unreadCount are kept, and listeners are not told.
    synchronized (lock) {
      messages.clear();
      indexById.clear();
      lastTimestamp = Long.MIN_VALUE;
    }
  }

  /**
   * Adds the specified model to the end of this history.
   *
   * @param source the model to add.
   */
  public ChatItem getOrAddModel(final FileTransferView source){
    /* Add the model if it isn't already there. */
    final FileTransferMessage model = (FileTransferMessage) source.getEntry();
    // When an item with this id exists it is returned unchanged, with no queueing or notification.
    final String key = model.getId();
    ChatItem existing = findModel(source);
    if (existing == null) {
      // Numbered before copying so the stored copy carries the number.
      model.setProgress(nextId());
      existing = source.copy();
      messages.add(existing);
      // The new item is last. With 5 items after adding, it is indexed at 4.
      indexById.put( key, messages.size() - 1);
      /* Queue the message for processing. */
      pendingQueue.add(existing);
      notifyAdded(existing);
    }
    return existing;
  }

  private void notifyAdded(final ChatItem existing){
    for( final StatusListener2 listener : (List<StatusListener2>)listeners ) {
      listener.onEnter(this, existing);
    }
  }
  
  /**
   * Updates are reported to listeners through onExit.
   */
  private void notifyUpdated(final ChatItem existing){
    for( final StatusListener2 listener : (List<StatusListener2>)listeners ) {
      listener.onExit(this, existing);
    }
  }

  /**
   * Last item's sequence plus one, or 1 when empty. A last sequence of 7 gives 8.
   */
  private int nextId(){
    final int size = messages.size();
    final int val;
    if (size == 0){
      val = 1;
    }else{
      final int index = size -1;
      final ChatItem last = (ChatItem)messages.get(index);
      val = last.getEntry().getSequence()+1;
    }
    return val;
  }

  public ChatItem getItem(final int position) {
    return (ChatItem) messages.get(position);
  }


  public ChatItem findModel( final ChatItem entry) {
    return findModelById( entry.getEntry().getId());
  }

  /**
   * Looks up by the entry's resource rather than its id.
   */
  public ChatItem findByKey( final ChatItem entry) {
    return findModelById( entry.getEntry().getReadReceiptId());
  }

  /**
   * Finds a given ChatModel object based upon its index value. If the object does not exist in the
   * history, a <code>null</code> value is returned.
   *
   * @param key the index associated with a given message entry.
   * @return the message entry associated with the index or <code>null</code>.
   */
  public ChatItem findModelById(final String key) {
    final Integer index = (Integer) indexById.get(key);

    return index != null ? (ChatItem) messages.get(index.intValue()) : null;
  }

  /**
   * Updates the specified model.
   *
   * @param source the model to update.
   */
  public void updateModel(final FileTransferView source) {
    synchronized (lock) {
      // The old id is removed and the copy's id put back, so a changed id moves the position to
      // the new key.
      final Integer index = (Integer) indexById.remove(source.getEntry().getId());

      /* The model must already be in the system to be updated. */
      if (index == null) {
        // When the id is unknown the map is unchanged, because nothing was removed.
        throw new IllegalArgumentException(
            "Cannot update a model that does not exist in a chat history.");
      }
      final ChatItem entry = source.copy();
      // Replaced in place; no other item changes position.
      messages.set(index.intValue(), entry);
      indexById.put(entry.getEntry().getId(), index);
      /* Queue the message for processing. */
      pendingQueue.add(entry);
      notifyUpdated(entry);
    }
  }

  /**
   * Gets the number of messages currently stored in this history.
   *
   * @return an int representing the number of stored messages in this history.
   */
  public int size() {
    synchronized (lock) {
      return messages.size();
    }
  }

  /**
   * Returns a boolean value indicating whether or not the specified model exists in the system
   * already.
   *
   * @return a boolean value indicating whether or not the specified model exists in the system
   * already.
   */
  public boolean contains(final ChatItem model) {
    final Message msg = model.getEntry();

    return indexById.containsKey(msg.getId());
  }

  public int getUnreadCount() {
    return unreadCount;
  }

  public void setUnreadCount(final int count) {
    unreadCount = count;
  }

  /**
   * @return the entries of all appropriate types from current chat
   */
  public List getVisibleMessages() {
    final List safetyNet = new LinkedList();

    synchronized (lock) {
      for (final Iterator iter = messages.iterator(); iter.hasNext();) {
        final ChatItem item = (ChatItem) iter.next();
        final Message msg = item.getEntry();

        // Visible means flagged offline with priority 0 or 1.
        if (msg.isOffline() && ((msg.getPriority() == 0)
                                || (msg.getPriority() == 1))) {
          safetyNet.add(item);
        }
      }
    }

    return safetyNet;
  }

  /**
   * Counts the same items getUnsentMessages returns. Three non-offline items, one of priority 16,
   * give 2.
   */
  public int countUnsent() {
    int safetyNet = 0;

    synchronized (lock) {
      for (final Iterator iter = messages.iterator(); iter.hasNext();) {
        final ChatItem item = (ChatItem) iter.next();
        final Message msg = item.getEntry();

        if (!msg.isOffline()) {
          safetyNet += (msg.getPriority() == 16) ? 0 : 1;
        }
      }
    }

    return safetyNet;
  }

  public List getUnsentMessages() {
    final List safetyNet = new LinkedList();

    synchronized (lock) {
      for (final Iterator iter = messages.iterator(); iter.hasNext();) {
        final ChatItem item = (ChatItem) iter.next();
        final Message msg = item.getEntry();

        if (!msg.isOffline() && (msg.getPriority() != 16)) {
          safetyNet.add(item);
        }
      }
    }

    return safetyNet;
  }

  /**
   * Gets the user's draft message for this chat.
   *
   * @return the user's draft message.
   */
  public String getDraft() {
    return draft;
  }

  /**
   * Sets the user's draft message for this chat.
   *
   * @param msg the user's draft message.
   */
  public void setDraft(final String msg) {
    // A null draft is stored as the empty string.
    draft = (msg == null) ? "" : msg;
  }


  public void clearPending() {
    this.pendingQueue.clear();
  }

}
