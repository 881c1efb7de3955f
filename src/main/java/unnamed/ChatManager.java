package unnamed;

import codec.barcode.Picture;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import util.StringUtils;
import xmpp.stream.Jid;

/**
 * The chats of one account: one ChatSession per contact, keyed by bare JID, each over its history
 * from the repository. Received messages are handed to their contact's session, which also sends
 * the outgoing ones over the account's connection. Sessions are created on the connection's
 * thread; calls from other threads are resubmitted there, or queued until the connection opens.
 * Listeners are held weakly and hear onEvent1 when a chat opens, onEvent3 when its history changes
 * and onEvent2 when it closes.
 */
public class ChatManager extends QueuedExecutorAdapter implements ChatConnection, ContactTransfer, StatusListener2 {
    private final Account account;
    private final RmsChatHistoryRepository repository;
    private final ChatKeyStore keyStore;
    private final Hashtable sessions = new Hashtable();
    private final List listeners = new ArrayList();

    public ChatManager(Account account, RmsChatHistoryRepository repository, ChatKeyStore keyStore) {
        this.account = account;
        this.repository = repository;
        this.keyStore = keyStore;
    }

    @Override
    public Account getAccount() {
        return account;
    }

    @Override
    public ChatHistoryRepository getSession() {
        return repository;
    }

    public ChatHistoryRepository getContactList() {
        return repository;
    }

    /**
     * The listener first hears onEvent1 for every chat already open.
     */
    @Override
    public void addListener(final StickerEventHandler handler) {
        synchronized (listeners) {
            listeners.add(new WeakReference(handler));
        }
        run(new Runnable() {
            public void run() {
                for (Enumeration e = sessions.elements(); e.hasMoreElements();) {
                    handler.onEvent1((ChatSession) e.nextElement());
                }
            }
        });
    }

    @Override
    public void removeListener(StickerEventHandler handler) {
        synchronized (listeners) {
            for (Iterator i = listeners.iterator(); i.hasNext();) {
                Object l = ((WeakReference) i.next()).get();
                if (l == null || l == handler) {
                    i.remove();
                }
            }
        }
    }

    /**
     * Opens the chat with a contact, creating its session and history when there is none.
     */
    public void openChat(final Jid jid, Account account) {
        run(new Runnable() {
            public void run() {
                openSession(jid);
            }
        });
    }

    /**
     * Ends the chat: its messages are deleted and its session closed.
     */
    public void closeChat(final Jid jid) {
        run(new Runnable() {
            public void run() {
                ChatSession session = (ChatSession) sessions.get(jid.getBareJid());
                if (session != null) {
                    ChatHistory history = session.getConversation();
                    history.clearHistory();
                    history.clearPending();
                    closeSession(session);
                    repository.historyStore.remove(history.getChatId());
                }
            }
        });
    }

    /**
     * Closes the session of a contact, keeping its history.
     */
    public void remove(final Jid jid) {
        run(new Runnable() {
            public void run() {
                ChatSession session = (ChatSession) sessions.get(jid.getBareJid());
                if (session != null) {
                    closeSession(session);
                }
            }
        });
    }

    /**
     * The chat is on screen: its received messages are marked read.
     */
    public void removeChat(Jid jid) {
        markRead(jid);
    }

    public void markRead(Jid jid) {
        ChatSession session = (ChatSession) sessions.get(jid.getBareJid());
        if (session != null) {
            session.retryPending();
        }
    }

    public void markAllRead() {
        for (Enumeration e = sessions.elements(); e.hasMoreElements();) {
            ((ChatSession) e.nextElement()).retryPending();
        }
    }

    // The outcomes of a file transfer, handed on to the session of its contact.

    public void sendMedia(Jid jid, FileTransferModel model, FileAttachment info) {
        ChatSession session = (ChatSession) sessions.get(jid.getBareJid());
        if (session != null) {
            session.setAttachment(model, info);
        }
    }

    public void markDelivered(Jid jid, FileTransferModel model) {
        ChatSession session = (ChatSession) sessions.get(jid.getBareJid());
        if (session != null) {
            session.markDelivered(model);
        }
    }

    public void markRead(Jid jid, FileTransferModel model) {
        ChatSession session = (ChatSession) sessions.get(jid.getBareJid());
        if (session != null) {
            session.markSending(model);
        }
    }

    public void sendText(Jid jid, FileTransferModel model, String uri) {
        ChatSession session = (ChatSession) sessions.get(jid.getBareJid());
        if (session != null) {
            session.receiveEdit(model, uri);
        }
    }

    public void markFailed(Jid jid, FileTransferModel model) {
        ChatSession session = (ChatSession) sessions.get(jid.getBareJid());
        if (session != null) {
            session.markFailed(model);
        }
    }

    public void markPending(Jid jid, FileTransferModel model) {
        ChatSession session = (ChatSession) sessions.get(jid.getBareJid());
        if (session != null) {
            session.markPending(model);
        }
    }

    /**
     * Sends a shared picture (type 0) or text (type 2) to each of the bare JIDs given as strings.
     */
    @Override
    public void start(final Vector contacts, final TypedPayload file, final ContactTransferListener listener) {
        run(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onStarted(ChatManager.this);
                }
                try {
                    for (int i = 0; i < contacts.size(); i++) {
                        ChatSession session = openSession(new Jid((String) contacts.get(i)));
                        if (file.getType() == 0) {
                            session.sendImage((Picture) file.getPayload());
                        } else {
                            session.sendText((String) file.getPayload());
                        }
                    }
                    if (listener != null) {
                        listener.onFinished(ChatManager.this, false, contacts.size());
                    }
                } catch (RuntimeException ex) {
                    Log2.error("Failed to send to contacts", ex);
                    if (listener != null) {
                        listener.onError(ChatManager.this, ex, account, contacts, file);
                    }
                }
            }
        });
    }

    /**
     * Once the connection exists, the chats kept in the repository are opened.
     */
    @Override
    public void onOpened(Connection c, Account account) {
        super.onOpened(c, account);
        run(new Runnable() {
            public void run() {
                try {
                    for (Enumeration e = repository.elements(); e.hasMoreElements();) {
                        openSession((Jid) e.nextElement());
                    }
                } catch (RuntimeException ex) {
                    Log2.error("Failed to open the stored chats", ex);
                }
            }
        });
    }

    @Override
    public void onAuthenticated(Connection c, Account account, boolean registered) {
        for (Enumeration e = sessions.elements(); e.hasMoreElements();) {
            ((ChatSession) e.nextElement()).setVerified(true);
        }
    }

    @Override
    public void onClosed(Connection c, Account account) {
        onReset(c, account);
    }

    @Override
    public void onReset(Connection c, Account account) {
        for (Enumeration e = sessions.elements(); e.hasMoreElements();) {
            ((ChatSession) e.nextElement()).setVerified(false);
        }
    }

    @Override
    public void onIdle(Connection c, Account account) {
    }

    /**
     * A stanza received from the server: a message goes to the session of its sender, and one
     * with content opens a chat when there is none.
     */
    @Override
    public void onSent(Connection c, Account account, Object packet) {
        if (packet instanceof FileTransferView) {
            FileTransferView msg = (FileTransferView) packet;
            Jid from = msg.getEntry().getToJid();
            if (from == null || from.isEmpty() || from.getBareJid().equals(this.account.getUsername())) {
                return;
            }
            ChatSession session = (ChatSession) sessions.get(from.getBareJid());
            if (session == null && !StringUtils.isEmpty(msg.getEntry().getFrom())) {
                session = openSession(from);
            }
            if (session != null) {
                session.receiveMessage(msg);
            }
        }
    }

    /**
     * A sent message the server has confirmed.
     */
    @Override
    public void onError(Connection c, Account account, Object packet) {
        if (packet instanceof ChatItem) {
            Message entry = ((ChatItem) packet).getEntry();
            ChatSession session = entry.getFromJid() == null ? null : (ChatSession) sessions.get(entry.getFromJid().getBareJid());
            if (session != null && entry.getId().length() > 0) {
                session.deleteMessage(entry.getId());
            }
        }
    }

    @Override
    public void onReply(Connection c, Account account, Object packet) {
    }

    @Override
    public void onEnter(ChatHistory h, ChatItem item) {
        historyChanged(h);
    }

    @Override
    public void onExit(ChatHistory h, ChatItem item) {
        historyChanged(h);
    }

    private void historyChanged(ChatHistory h) {
        ChatSession session = (ChatSession) sessions.get(h.getChatId());
        if (session != null) {
            notifyListeners(3, session);
        }
    }

    /**
     * Runs on the connection's thread, where sessions are created.
     */
    private void run(Runnable task) {
        if (canSubmit()) {
            submit2(task);
        } else {
            task.run();
        }
    }

    private ChatSession openSession(Jid jid) {
        ChatSession session = (ChatSession) sessions.get(jid.getBareJid());
        if (session == null) {
            ChatHistory history = repository.borrowChatHistory(jid, true);
            // Registered before the session is known, so the items already in the history are
            // not reported as changes.
            history.addListener(this);
            session = new ChatSession(executor, repository, keyStore, jid, account);
            session.setConversation(history);
            session.initOtr();
            sessions.put(jid.getBareJid(), session);
            notifyListeners(1, session);
        }
        return session;
    }

    private void closeSession(ChatSession session) {
        sessions.remove(session.getContact().getBareJid());
        session.getConversation().removeListener(this);
        repository.returnChatHistory(session.getConversation());
        notifyListeners(2, session);
    }

    private void notifyListeners(int event, ChatSession session) {
        Object[] snapshot;
        synchronized (listeners) {
            snapshot = listeners.toArray();
        }
        for (int i = 0; i < snapshot.length; i++) {
            StickerEventHandler l = (StickerEventHandler) ((WeakReference) snapshot[i]).get();
            if (l == null) {
                continue;
            }
            if (event == 1) {
                l.onEvent1(session);
            } else if (event == 2) {
                l.onEvent2(session);
            } else {
                l.onEvent3(session);
            }
        }
    }
}
