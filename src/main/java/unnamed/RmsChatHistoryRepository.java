package unnamed;

import app.services.RecordStoreFactoryLocator;
import closing.RecordStoreException;
import closing.ResourceCloser;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import otr.DataEncryptor;
import storage.RecordStore;
import xmpp.stream.Jid;

/**
 * Keeps the chat histories of one account. Borrowed histories are shared per bare JID in
 * openHistories and counted with beginOp/endOp. Each return writes the history back to
 * historyStore.
 */
public class RmsChatHistoryRepository implements ChatHistoryRepository {
	/** Record store of the chat history index. */
	private RecordStore index;
	BTree  migrator;
	EntityStore historyStore;
	ChatHistorySerializer serializer;
	/** Listeners informed about opened histories and owner changes. */
	private List listeners = new ArrayList();
	private final Object listenerLock = new Object();
	/**
	 * Maps bare JID to the history currently borrowed. Guarded by its own monitor, which also
	 * serialises writes to historyStore.
	 */
	private final Hashtable openHistories = new Hashtable();
	boolean migrating = false;
	Account owner;
	

	/**
	 * Create the chat history repository of an account.
	 */
	public RmsChatHistoryRepository(Account owner) {
		// One encryptor serves both the serializer and historyStore, so both use the same key.
		DataEncryptor encryptor = new DataEncryptor(AppConfig.getInstance().getSecretKey());
		this.owner = owner;
		this.serializer = new RmsChatHistorySerializer(RecordStoreFactoryLocator.getRecordStoreFactory(), encryptor, owner.getAccountId());
		
		this.owner = owner;
		try {
			historyStore = (EntityStore) ServiceLocator.create(EntityStore.class);
			historyStore.addListener(encryptor);
		} catch (IllegalAccessException e) {
			Log2.error("ChatHistoryRepository::ChatHistoryRepository", e);
			throw new IllegalStateException("ChatHistoryRepository - cannot create history store", e);
			
		} catch (InstantiationException e) {
			Log2.error("ChatHistoryRepository::ChatHistoryRepository", e);
			throw new IllegalStateException("ChatHistoryRepository - cannot create history store", e);
			
		}
	}

	/**
	 * Runs only while index is null. Existing index stores for this account are deleted first, so
	 * the index is rebuilt from the serialized histories. The index is open only during the
	 * enumeration and is closed even if it throws.
	 */
	private void initializeIndex() {
		if (index == null) {
			try { 
				ResourceCloser.deleteByPrefix(RecordStoreFactoryLocator.getRecordStoreFactory(), "ChatHistory" + owner.getAccountId() + "idx");
				index = new RecordStore(RecordStoreFactoryLocator.getRecordStoreFactory(), "ChatHistory" + owner.getAccountId() + "idx");
				migrator = new BTree(index);
				try {
					index.open();
					serializer.enumerateHistories(new IncomingMessageHandler(this));
				}finally {
					index.close();
				}
			} catch (RecordStoreException e) {
				Log2.error("RMSContactStore::initializeIndex", e);
			} catch (IOException e) {
				Log2.error("RMSContactStore::initializeIndex", e);
			}
		}
	}
    /**
     * Permits access to the chat history for a contact.
     *
     * @param jid The contact whose chat history is required.
     * @param createIfMissing {@code true} If an entry is crated
     *            for this contact if none exists. {@code false} if
     *            throw IllegalArgument.
     * @returns The chat history for the contact.
     * @precondition jid is really a JID.
     */
    @Override
    public ChatHistory borrowChatHistory(Jid jid,boolean createIfMissing) {
		if (jid == null) throw new NullPointerException("ChatHistoryRepository:borrowChatHistory");
		Log2.debug("History " + jid.getShortName());
		ChatHistory history;
		boolean onOpen = false;
		
		synchronized (openHistories) {
 			// Keyed by bare JID, so every resource of a contact shares one history.
 			String chatId = jid.getBareJid();
 			history = (ChatHistory)openHistories.get(chatId);
			if (history == null) {
				long started = System.currentTimeMillis();
				history = historyStore.find(chatId);
				if (history == null) {						
					if (createIfMissing == false)
						throw new IllegalArgumentException("ChatHistoryRepository::borrowChatHistory - no history for " + jid.toString());
					history = new ChatHistory();					
					history.setChatId(jid.getBareJid());					
					
					SessionState sessionState = new SessionState();					
					history.setAccount(sessionState);
					historyStore.add(history);
					// Only a newly created history triggers onTextChanged, not one loaded from
					// the store.
					onOpen = true;
				}
				Log2.debug("ChatHistoryRepository", "Loaded " + history.size() + " in " + (System.currentTimeMillis() - started));
				openHistories.put(history.getChatId(), history);				
  			}
 			// Every borrow, including repeats of an open history, must be paired with one
 			// returnChatHistory.
 			history.beginOp();
 			// Listeners are called while the openHistories lock is held.
 			if (onOpen == true) notifyHistoryOpened(history.getChatId()); // a new history was created
		}
		return history;
    }


    /**
     * Stop accessing the chat history for a contact.
     *
     * @param history The chat history for the contact.
     * @precondition history != null and history has been obtained from
     *            the same repository using borrowChatHistory.
     */
	@Override
	public void returnChatHistory(ChatHistory history) {
		if (history == null) throw new NullPointerException("ChatHistoryRepository::returnChatHistory");
		synchronized (openHistories) {
			if (openHistories.containsKey(history.getChatId()) == false)
				throw new IllegalArgumentException("ChatHistoryRepository::returnChatHistory - history for " + history.getChatId() + " not stored");			
			// writeHistory updates the stored row and adds the unsaved items, so the store holds the
			// state at return time.
			writeHistory(history);
			// The history stays in openHistories until its last borrower returns it.
			if (history.endOp() == 0) {
				openHistories.remove(history.getChatId());
			}
 		}
    }

     /**
     * Tell the repository that one of the histories it has loaded has
     * changed so that the repository can store it.
     *
     * @param history The history that has changed.
     * @precondition history has previously been retrieved
     *            from this repository using borrowChatHistory
     *            but not yet returned.
     */
    @Override
    public void commitChange(ChatHistory history) {
		synchronized (openHistories) {
			writeHistory(history);
		}
    }

	/**
	 * The caller must hold the openHistories lock. The history's own lock keeps its content fixed
	 * while it is stored.
	 */
	private void writeHistory(ChatHistory history) {
		if (openHistories.containsKey(history.getChatId()) == false)
			throw new IllegalArgumentException("ChatHistoryRepository::commitChange - history for " + history.getChatId() + "not stored");
	
		synchronized(history.getLock()) {
			historyStore.add(history);
		}
	}


    /**
     * Add a listener.
     *
     * @param listener A non null history listener. The repository
     *            keeps only a weak reference to this listener. Hence the
     *            user should keep the listener object alive whilst it
     *            still wants to listen.
     * @precondition listener != null
     */
    @Override
    public void addListener(ChatHistoryListener listener) {
		if (listener == null) throw new NullPointerException("ChatHistoryRepository::addListener");
		synchronized (listenerLock) {
			// While migrating, a late listener gets onAccountRemoved before it is registered, like the
			// listeners added earlier.
			if (migrating == true)
				listener.onAccountRemoved(owner);
			listeners.add(new WeakReference(listener));
		}
    }

	private void notifyHistoryOpened(String chatId)
	{
		synchronized (listenerLock) {
			// Cleared weak references are pruned on the way. i advances only when nothing was
			// removed.
			for (int i = 0; i < listeners.size();) {
				WeakReference reference = (WeakReference)listeners.get(i);
				ChatHistoryListener listener = (ChatHistoryListener)reference.get();
				if (listener == null) listeners.remove(i);
				else {
					listener.onTextChanged(chatId);
					++i;
				}
			}
		}
	}

	void notifyListenersOwnerSet(Account account)
	{
		synchronized (listenerLock) {
			for (int i = 0; i < listeners.size();) {
				WeakReference reference = (WeakReference)listeners.get(i);
				ChatHistoryListener listener = (ChatHistoryListener)reference.get();
				if (listener == null) listeners.remove(i);
				else {
					listener.onAccountChanged(account);
					++i;
				}
			}
		}
	}

	private void notifyListenersOwnerClear(Account account) {
		synchronized (listenerLock) {
			for (int i = 0; i < listeners.size();) {
				WeakReference reference = (WeakReference)listeners.get(i);
				ChatHistoryListener listener = (ChatHistoryListener)reference.get();
				if (listener == null) listeners.remove(i);
				else {
					listener.onAccountRemoved(account);
					++i;
				}
			}
		}
	}

	@Override
	public Enumeration elements() {
		synchronized (openHistories) {
			long started = System.currentTimeMillis();
			initializeIndex();
			migrator.scanAll(new ContactRecordListener(this));
			if (migrating == true) {
				Log2.debug("ChatHistoryRepository", "Finish migrating database for : " +  (System.currentTimeMillis() - started));
				migrating = false;
			}
			notifyListenersOwnerSet(owner);
		}
		return historyStore.entries();
	}
}
