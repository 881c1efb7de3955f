/*
 * Manages one conversation with one contact. It stores the chat history, sends outgoing content,
 * receives incoming messages into the history and tracks delivery and expiry states. Outgoing
 * text, replies, images and edits go through the OTR session when AppConfig.useProxy is set, and
 * otherwise go straight to encryptAndSend. Most public methods check executor.submitRequired()
 * and, when it is true, post a Runnable that calls the same method again, so the real work runs
 * where that check is false. Most changes to the history end with store.commitChange. Incoming
 * messages can be buffered between startQueuing and flushQueue, and listeners are held weakly and
 * pruned as they are notified.
 */
package unnamed;

import codec.barcode.ImageCodec;
import codec.barcode.Picture;
import java.lang.ref.WeakReference;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import otr.MessageListener;
import otr.OtrException;
import otr.OtrSession;
import app.services.FileTransferLocator;
import app.services.ImageUtilLocator;
import app.xmpp.StanzaCodec;
import util.StringUtils;
import xmpp.stream.Jid;

public class ChatSession implements MessageListener {
    /**
     * One generator shared by every session. It supplies the 16-byte nonces for OTR sends of
     * replies, images, edits and editable resends.
     */
    private static final SecureRandom random = new SecureRandom();
    /**
     * Holds WeakReference objects wrapping MessageHandler instances, so a registered listener does
     * not stay alive just because it is here. The notify and remove loops delete entries whose
     * referent has been cleared.
     */
    protected List listeners = new ArrayList();
    private ChatHistory conversation;
    private Jid contact;
    private Account account;
    private boolean verified;
    private boolean queuing;
    private boolean autoSend;
    /**
     * Long.MIN_VALUE means unset, and getExpiry then falls back to the account's last login.
     * setConversation stores -1 for bots and for accounts of type 2.
     */
    private long expiry;
    /**
     * Wall-clock milliseconds of the last observed OTR session-id change. resendPending measures
     * its 30-second window from this value.
     */
    private long lastActivity;
    /**
     * Starts from the history's unsent count. Each decrypted incoming message adds one, and
     * markRead and retryPending subtract, clamped so the value never drops below zero.
     */
    private int pendingCount;
    /**
     * Holds the draft text. It is loaded from and written back to the history's draft.
     */
    private String resource;
    private OtrSession otrSession;
    /**
     * Non-null only while queuing is true. flushQueue replays it and then drops it.
     */
    private List queuedMessages;
    private final ChatKeyStore imageCache;
    private final Connection executor;
    private final ChatHistoryRepository store;

    /**
     * Overwritten by markRead and retryPending from ApplicationControl before they decide whether
     * to continue.
     */
    boolean encrypted;

    /**
     * The conversation stays null until setConversation is called. Methods that dereference it
     * must not run before then.
     */
    public ChatSession(Connection channelFactory, ChatHistoryRepository storage, ChatKeyStore imagePreferences, Jid to, Account from) {
        expiry = Long.MIN_VALUE;
        queuing = false;
        executor = channelFactory;
        store = storage;
        contact = to;
        account = from;
        lastActivity = 0L;
        verified = false;
        imageCache = imagePreferences;
    }

    public ChatHistory getConversation() {
        return conversation;
    }

    /**
     * Derives expiry from the history. Example: a last timestamp of 5000 on an ordinary account
     * gives expiry 5000, while a bot or a type-2 account gets -1 whether or not a timestamp
     * exists. With no timestamp, an ordinary account keeps its previous expiry. A null history
     * leaves pendingCount and the draft unchanged.
     */
    public void setConversation(ChatHistory chatHistory) {
        conversation = chatHistory;
        if (conversation != null) {
            if (conversation.getLastTimestamp() != Long.MIN_VALUE) {
                if(account.getAccountType() == 2 || isBot()) {
                    expiry = -1;
                } else {
                    expiry = conversation.getLastTimestamp();
                }
            } else {
                if(isBot() || account.getAccountType() == 2) {
                    expiry = -1;
                }
            }

            // Seeds the pending counter and the draft from the stored history, so listeners added
            // later get the right starting count.
            pendingCount = chatHistory.countUnsent();
            resource = chatHistory.getDraft();
        }
    }

    /**
     * Despite its name, this registers the listener on the conversation rather than sending
     * anything. It posts with submitOnTop where the other methods use submit.
     */
    public void sendMessage(StatusListener2 listener) {
        if(executor.submitRequired()) {
            executor.submitOnTop(new Runnable() {
                public void run() {
                    sendMessage(listener);
                }
            });
        } else {
            if (conversation != null) {
                conversation.addListener(listener);
            }
        }
    }

    /**
     * The counterpart of sendMessage: it removes the listener from the conversation.
     */
    public void sendMessageLater(StatusListener2 listener) {
        if(executor.submitRequired()) {
            executor.submit(new Runnable() {
                public void run() {
                    sendMessageLater(listener);
                }
            });
        } else {
            if (conversation != null) {
                conversation.removeListener(listener);
            }
        }
    }

    /**
     * True when the contact's node matches one of a fixed set of names, or its bare JID equals
     * AppConfig.statusMessage. Bots get expiry -1 and are skipped by resendUnsent.
     */
    private boolean isBot() {
        return contact.getNode().equals("cuacabot") || contact.getNode().equals("terjemahanbot") || contact.getNode().equals("weatherbot") || contact.getNode().equals("translatebot") || contact.getBareJid().equals(AppConfig.statusMessage);
    }

    /**
     * Example: with expiry still at Long.MIN_VALUE, the account's last login is returned.
     * Otherwise the stored value, including -1, is returned.
     */
    public long getExpiry() {
        return expiry == Long.MIN_VALUE ? account.getLastLogin() : expiry;
    }

    /**
     * Writes through to the history as well, so it needs a conversation to be set.
     */
    public void setExpiry(long timestamp) {
        expiry = timestamp;
        conversation.setLastTimestamp(timestamp);
    }

    public Jid getContact() {
        return contact;
    }

    /**
     * Returns the newest history item, blocking the caller until the executor has produced it. The
     * result array is both the holder and the monitor. The caller holds that monitor while
     * submitting and only releases it inside wait(), and the worker must acquire it to call
     * notify(), so the wake-up cannot happen before the wait starts.
     */
    public ChatItem getLastItem() {
        if (executor.submitRequired()) {
            final Object[] result = new Object[1];
            synchronized (result) {
                executor.submit(new Runnable() {
                    public void run() {
                        try {
                            // Runs on the executor, where submitRequired is false, so this
                            // recursive call takes the direct branch.
                            result[0] = getLastItem();
                        } finally {
                            synchronized (result) {
                                result.notify();
                            }
                        }
                    }
                });
                try {
                    result.wait();
                } catch (InterruptedException ex) {

                }
            }
            return (ChatItem) result[0];
        } else {
            if (conversation != null) {
                // Holding the conversation's lock keeps size() and getItem() consistent, so the
                // index size()-1 cannot go stale between the two calls.
                Object lock = conversation.getLock();
                synchronized (lock) {
                    if (conversation.size() > 0) {
                        return conversation.getItem(conversation.size() - 1);
                    }
                }
            }
            return null;
        }
    }

    /**
     * Creates and starts the OTR session once, and only when useProxy is set. otrSession stays
     * null until this has run, yet sendOtr, sendOtrPlain and resendPending use it.
     */
    public void initOtr() {
        if(executor.submitRequired()) {
            executor.submit(new Runnable() {
                public void run() {
                    initOtr();
                }
            });
        } else {
            if (otrSession == null && AppConfig.useProxy) {
                otrSession = new OtrSession(conversation.getAccount(), this);
                Log2.debug("OTR", "Initializing OTR for " + contact.getShortName());
                otrSession.startOtr();
            }
        }
    }

    /**
     * A second call while already queuing keeps the existing buffer instead of discarding messages
     * collected so far.
     */
    public void startQueuing() {
        if (!queuing) {
            queuedMessages = new LinkedList();
            queuing = true;
        }

    }

    /**
     * Replays buffered messages in arrival order, then resends unsent items and commits the
     * history once.
     */
    public void flushQueue() {
        if (queuing) {
            // The flag is cleared before replaying. Otherwise receiveMessage would put each
            // replayed message straight back into the buffer being iterated.
            queuing = false;
            Iterator it = queuedMessages.iterator();

            while (it.hasNext()) {
                FileTransferView msg = (FileTransferView) it.next();
                receiveMessage(msg);
            }

            queuedMessages = null;
            resendUnsent();
            store.commitChange(conversation);
        }
    }

    /**
     * Returns the view built from the draft at once. The actual send may happen later on the
     * executor, with a null nonce, through sendEncrypted.
     */
    public ChatItem sendText(String text) {
        final MessageDraft msg = MessageDraft.createTimedMessage(executor.nextPacketId(), contact, text, "", getExpiry());
        ChatMessageModel view = msg.toMessage();
        if (executor.submitRequired()) {
            executor.submit(new Runnable() {
                public void run() {
                    sendEncrypted(msg, null);
                }
            });
        } else {
            sendEncrypted(msg, null);
        }

        return view;
    }

    /**
     * Records a call-status entry in the local history and commits it. Nothing is sent to the
     * contact here.
     */
    public void sendStatus(int type, long time, String text, boolean incoming) {
        CallChatMessageModel msg = CallChatMessageModel.create(executor.nextPacketId(), contact, type, time, text, incoming);
        conversation.getOrAddModel(msg);
        store.commitChange(conversation);
    }

    /**
     * The reply is stored before sending, so it appears in the history even if the OTR send fails.
     * Only the upper text is passed on as the message content.
     */
    public void sendTextReply(final String upper, String lower) {
        if (executor.submitRequired()) {
            executor.submit(new Runnable() {
                public void run() {
                    sendTextReply(upper, lower);
                }
            });
        } else {
            EditableMessage msg = EditableMessage.create(executor.nextPacketId(), contact, upper, lower, getExpiry());
            conversation.getOrAddModel(msg);
            if (AppConfig.useProxy) {
                // A fresh random 16-byte nonce is made for each OTR send of this reply.
                byte[] nonce = new byte[16];
                random.nextBytes(nonce);
                sendOtr(upper, nonce, msg);
            } else {
                onSend(upper, msg);
            }

            store.commitChange(conversation);
        }
    }

    /**
     * Makes two crops: a 640x640 one and a 100x100 thumbnail. The 640 version goes into imageCache
     * under the contact and the new message id; only the thumbnail bytes and the full size travel
     * in the message. For account type 3 the byte limits 50000 and 20000 are passed, otherwise 0.
     */
    public void sendImage(final Picture image) {
        if (executor.submitRequired()) {
            executor.submit(new Runnable() {
                public void run() {
                    sendImage(image);
                }
            });
        } else {
            ImageCodec imgTools = ImageUtilLocator.getImageUtil();
            Picture full = imgTools.cropBitmap(image, 640, 640);
            Picture thumb = imgTools.cropBitmap(image, 100, 100);
            String msgId = executor.nextPacketId();
            // The cached full image is stored under the same message id, so the two can be matched
            // later.
            imageCache.storeKey(contact, msgId, imgTools.toByteArrayRange(full, 80, account.getAccountType() == 3 ? 50000 : 0));
            ImageMessageModel msg = ImageMessageModel.create(msgId, contact, imgTools.toByteArrayRange(thumb, 10, account.getAccountType() == 3 ? 20000 : 0), full.getWidth(), full.getHeight(), getExpiry());
            conversation.getOrAddModel(msg);
            if (AppConfig.useProxy) {
                byte[] nonce = new byte[16];
                random.nextBytes(nonce);
                // The entry's sender value is used as the content argument for the send.
                sendOtr(msg.getEntry().getSender(), nonce, msg);
            } else {
                onSend(msg.getEntry().getSender(), msg);
            }

            store.commitChange(conversation);
        }
    }

    /**
     * Adds the transfer record to the history and hands the stored model, not the draft, to the
     * file transfer manager with the flag set to true.
     */
    public void sendFile(final FileAttachment transfer) {
        if (executor.submitRequired()) {
            executor.submit(new Runnable() {
                public void run() {
                    sendFile(transfer);
                }
            });
        } else {
            FileTransferRecord msg = FileTransferRecord.createFileTransfer(executor.nextPacketId(), contact, transfer, getExpiry());
            FileTransferModel model = (FileTransferModel) conversation.getOrAddModel(msg);
            FileTransferLocator.getFileTransferManager().getFileTransfer(this, model, true);
            store.commitChange(conversation);
        }
    }

    /**
     * Non-empty text sets fileName2 and state 2 and then sends the edited record. Empty text sets
     * state 3 and sends nothing. The send uses the original model's sender, not the copy's.
     */
    public void receiveEdit(final FileTransferModel original, final String text) {
        if (executor.submitRequired()) {
            executor.submit(new Runnable() {
                public void run() {
                    receiveEdit(original, text);
                }
            });
        } else {
            // Works on a fresh view of the stored model, so the caller's object is not mutated.
            // The change is applied through updateModel.
            FileTransferRecord msg = (FileTransferRecord) ((FileTransferModel) conversation.findModel(original)).createView();
            if (!StringUtils.isEmpty(text)) {
                msg.setFileName2(text);
                msg.setState(2);
            } else {
                msg.setState(3);
            }

            conversation.updateModel(msg);
            if (msg.getState() == 2) {
                if (AppConfig.useProxy) {
                    byte[] nonce = new byte[16];
                    random.nextBytes(nonce);
                    sendOtr(original.getEntry().getSender(), nonce, msg);
                } else {
                    onSend(original.getEntry().getSender(), msg);
                }
            }

            store.commitChange(conversation);
        }
    }

    /**
     * Stores the transfer info and sets state 7. scheduleSend runs before updateModel, but it
     * looks up the stored model for its state check.
     */
    public void setAttachment(final FileTransferModel original, final FileAttachment transfer) {
        if (executor.submitRequired()) {
            executor.submit(new Runnable() {
                public void run() {
                    setAttachment(original, transfer);
                }
            });
        } else {
            FileTransferRecord msg = (FileTransferRecord) ((FileTransferModel) conversation.findModel(original)).createView();
            msg.setTransferInfo(transfer);
            msg.setState(7);
            scheduleSend(msg);
            conversation.updateModel(msg);
            store.commitChange(conversation);
        }
    }

    /**
     * Builds the record straight from the given model and marks it state 6. scheduleSend skips
     * file transfer models in state 6, so they are never cleared by expiry.
     */
    public void sendDeleted(final FileTransferModel attachment) {
        if (executor.submitRequired()) {
            executor.submit(new Runnable() {
                public void run() {
                    sendDeleted(attachment);
                }
            });
        } else {
            FileTransferRecord msg = new FileTransferRecord(attachment);
            msg.setState(6);
            FileTransferLocator.getFileTransferManager().getFileTransfer(this, attachment, true);
            conversation.updateModel(msg);
            store.commitChange(conversation);
        }
    }

    /**
     * A null transfer keeps the existing transfer info. The boolean passed as encrypted is written
     * as the completion flag.
     */
    public void updateAttachment(final FileTransferModel attachment, final FileAttachment transfer, final boolean encrypted) {
        if (executor.submitRequired()) {
            executor.submit(new Runnable() {
                public void run() {
                    updateAttachment(attachment, transfer, encrypted);
                }
            });
        } else {
            FileTransferRecord msg = (FileTransferRecord) ((FileTransferModel) conversation.findModel(attachment)).createView();
            if (transfer != null) {
                msg.setTransferInfo(transfer);
            }

            msg.setComplete(encrypted);
            conversation.updateModel(msg);
            store.commitChange(conversation);
        }
    }

    /**
     * Setting this to true immediately resends unsent items. resendPending also requires it to be
     * true.
     */
    public void setVerified(boolean trusted) {
        verified = trusted;
        if (trusted) {
            resendUnsent();
        }

    }

    /**
     * Shared tail for sendText. It stores the message, sends it over OTR or directly, then
     * commits.
     */
    private void sendEncrypted(FileTransferView msg, byte[] nonce) {
        conversation.getOrAddModel(msg);
        if (AppConfig.useProxy) {
            sendOtr(msg.getEntry().getSender(), nonce, msg);
        } else {
            onSend(msg.getEntry().getSender(), msg);
        }
        store.commitChange(conversation);
    }

    /**
     * Compares the session id before and after the OTR send. A change means the OTR state moved,
     * so lastActivity is stamped and listeners get the new id plus the fingerprint. A send failure
     * is only logged, and the comparison still runs.
     */
    private void sendOtr(String tlsResult, byte[] otrResult, FileTransferView msg) {
        SessionState sessionStatus = conversation.getAccount();
        String oldStatus = sessionStatus.getSessionId();

        try {
            otrSession.sendMessage(tlsResult, otrResult, msg);
        } catch (OtrException exception) {
            Log2.error("OTR send failed", exception);
        }

        String currentStatus = sessionStatus.getSessionId();
        if (!currentStatus.equals(oldStatus)) {
            lastActivity = System.currentTimeMillis();
            notifyListeners(currentStatus, getFingerprint(sessionStatus));
        }

    }

    /**
     * Feeds an incoming message into the OTR session. If that changes the session id, it also
     * resends unsent items, because resendUnsent only sends under useProxy once the id is
     * "encrypted".
     */
    private void sendOtrPlain(String to, FileTransferView msg) {
        SessionState sessionStatus = conversation.getAccount();
        String oldStatus = sessionStatus.getSessionId();
        otrSession.receiveMessage(to, msg);
        String currentStatus = sessionStatus.getSessionId();
        if (!currentStatus.equals(oldStatus)) {
            lastActivity = System.currentTimeMillis();
            notifyListeners(currentStatus, getFingerprint(sessionStatus));
            resendUnsent();
        }
    }

    /**
     * A new listener first receives the current session id, the fingerprint and the pending count
     * (as both previous and current value). Only then is it stored weakly, so it never misses the
     * state it joined in.
     */
    public void addListener(final MessageHandler listener) {
        if (executor.submitRequired()) {
            executor.submit(new Runnable() {
                public void run() {
                    addListener(listener);
                }
            });
        } else {
            SessionState sessionStatus = conversation.getAccount();
            listener.onDataReceived(contact, sessionStatus.getSessionId(), getFingerprint(sessionStatus));
            listener.onProgress(this, pendingCount, pendingCount);
            listeners.add(new WeakReference(listener));
        }
    }

    /**
     * Acts only under useProxy, with verified set and the session id not "encrypted". If more than
     * 30000 ms have passed since the last state change, OTR is restarted. Example: a change 12000
     * ms ago schedules a retry in 18000 ms. The retry calls this method again and then cancels its
     * own Timer so its thread ends.
     */
    public void resendPending() {
        if (executor.submitRequired()) {
            executor.submit(new Runnable() {
                public void run() {
                    resendPending();
                }
            });
        } else if (AppConfig.useProxy && verified) {
            String sessionStatus = conversation.getAccount().getSessionId();
            if (!"encrypted".equals(sessionStatus)) {
                if (System.currentTimeMillis() - lastActivity > 30000L) {
                    otrSession.restartOtr();
                } else {
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        public void run() {
                            resendPending();
                            timer.cancel();
                        }
                    }, 30000L - (System.currentTimeMillis() - lastActivity));
                }
            }
        }

    }

    /**
     * Returns the remote public key data only while the session id is "encrypted". Otherwise, or
     * when reading the key fails, it returns null.
     */
    private byte[] getFingerprint(SessionState sessionStatus) {
        if ("encrypted".equals(sessionStatus.getSessionId())) {
            try {
                return sessionStatus.getRemotePublicKeyData();
            } catch (GeneralSecurityException exception) {
                Log2.debug("OTR", "Failed to get contact fingerprint", exception);
            }
        }

        return null;
    }

    /**
     * Also drops entries whose referent has been cleared. The index only advances when nothing was
     * removed, so the element shifted into slot i is not skipped.
     */
    public void removeListener(final MessageHandler listener) {
        if (executor.submitRequired()) {
            executor.submit(new Runnable() {
                public void run() {
                    removeListener(listener);
                }
            });
        } else {
            for (int i = 0; i < listeners.size(); ) {
                MessageHandler l = (MessageHandler) ((WeakReference) listeners.get(i)).get();
                if (l == null || l.equals(listener)) {
                    listeners.remove(i);
                } else {
                    i++;
                }
            }
        }
    }

    /**
     * Pushes a session-id change and fingerprint to each live listener, pruning cleared references
     * in the same pass.
     */
    private void notifyListeners(String status, byte[] keyHex) {
        for (int i = 0; i < listeners.size(); ) {
            MessageHandler listener = (MessageHandler) ((WeakReference) listeners.get(i)).get();
            if (listener == null) {
                listeners.remove(i);
            } else {
                listener.onDataReceived(contact, status, keyHex);
                i++;
            }
        }
    }

    /**
     * Forwards a boolean state flag to onStateChanged, pruning dead references the same way as
     * notifyListeners.
     */
    private void notifyEncryption(boolean typing) {
        for (int i = 0; i < listeners.size(); ) {
            MessageHandler listener = (MessageHandler) ((WeakReference) listeners.get(i)).get();
            if (listener == null) {
                listeners.remove(i);
            } else {
                listener.onStateChanged(contact, typing);
                i++;
            }
        }
    }

    /**
     * Reports a pending-count change as a previous and current pair, for example 4 to 5 after a
     * new message.
     */
    private void notifyCount(int prev, int count) {
        for (int i = 0; i < listeners.size(); ) {
            MessageHandler listener = (MessageHandler) ((WeakReference) listeners.get(i)).get();
            if (listener == null) {
                listeners.remove(i);
            } else {
                listener.onProgress(this, prev, count);
                i++;
            }
        }
    }

    /**
     * Marks the id on the session state and, if the message is in the history, moves it toward
     * delivery state 1 through updateState. Nothing is committed when the id is unknown.
     */
    public void deleteMessage(final String messageId) {
        if (executor.submitRequired()) {
            executor.submit(new Runnable() {
                public void run() {
                    deleteMessage(messageId);
                }
            });
        } else {
            conversation.getAccount().markVerified(messageId);
            ChatItem item = conversation.findModelById(messageId);
            if (item != null) {
                // The item's own view is passed as the reference message. Only the status value 1
                // matters for this update.
                updateState(messageId, item.createView(), (short) 1);
                store.commitChange(conversation);
            }
        }
    }

    /**
     * While queuing, messages are only buffered. Otherwise an error-type message unmarks its id on
     * the session state. Messages addressed to the account's own bare JID, and offline messages,
     * are dropped without a commit.
     */
    public void receiveMessage(FileTransferView msg) {
        if (queuing) {
            queuedMessages.add(msg);
        } else {
            Message entry = msg.getEntry();
            if (entry.getMessageType().equals(Message.MessageType.ERROR)) {
                conversation.getAccount().unmarkVerified(entry.getId());
            } else if (!entry.getToJid().getBareJid().equals(account.getUsername())) {
                if (!entry.isOffline()) {
                    // When the resource differs, the contact is replaced by the entry's full
                    // to-JID. Later sends from this session then use that JID.
                    if (!entry.getToJid().getResource().equals(contact.getResource())) {
                        contact = entry.getToJid();
                    }

                    String receivedReceiptId = entry.getReceivedReceiptId();
                    String readReceiptId = entry.getReadReceiptId();
                    // A message without an id gets the current time in milliseconds as its packet
                    // id so it can still be told apart.
                    if (StringUtils.isEmpty(entry.getId()) && entry.getToJid() != null) {
                        msg.setMessagePacketId(String.valueOf(System.currentTimeMillis()));
                    }

                    // Checks run in a fixed order: a received receipt updates an existing message to
                    // state 2, a read receipt updates it to state 3, a message already in the
                    // conversation only gets a receipt, and only then is it treated as new
                    // content.
                    if (!StringUtils.isEmpty(receivedReceiptId)) {
                        updateState(receivedReceiptId, msg, (short) 2);
                    } else if (!StringUtils.isEmpty(readReceiptId)) {
                        updateState(readReceiptId, msg, (short) 3);
                    } else if (conversation.contains(msg)) {
                        sendReceipt(entry.getId());
                    } else {
                        // An empty sender means the message carries only a chat state. If the
                        // state is null as well, it returns before committing.
                        String from = entry.getSender();
                        Message.ChatState state;
                        if (StringUtils.isEmpty(from)) {
                            state = entry.getChatState();
                            if (state == null) {
                                return;
                            }

                            // The value is true exactly when the state is COMPOSING.
                            notifyEncryption(state.equals(Message.ChatState.COMPOSING) && !state.equals(Message.ChatState.ACTIVE));
                        } else if (AccountManager.getSessionInfo(account).getContact(contact).isBlocked()) {
                            sendReceipt(msg.getEntry().getId());
                        } else if (AppConfig.useProxy) {
                            sendOtrPlain(from, msg);
                        } else {
                            onMessage(from, msg);
                        }
                    }

                    // Commit runs for every branch that did not return early, including the
                    // receipt-only ones.
                    store.commitChange(conversation);
                }
            }
        }
    }

    /**
     * Applies the new status only when the message exists and the status is higher than the
     * current one, or the model is not flagged. Example: a flagged model at status 2 ignores a
     * second 2 but accepts 3. A read update (3) on an entry with a start time and no expiry yet
     * also gets an expiry id and an expiry timer.
     */
    private void updateState(String messageId, FileTransferView upper, short status) {
        ChatItem modelView = conversation.findModelById(messageId);
        if (modelView != null) {
            FileTransferView model = modelView.createView();
            if (model.getStatus() < status || !model.isFlagged()) {
                model.setDeliveryState(status);
                if (status == 3) {
                    FileTransferMessage entry = (FileTransferMessage) model.getEntry();
                    if (entry.getStartTime() != -1L && entry.getExpireTime() == Long.MAX_VALUE) {
                        // Example: entry timestamp 1000, start time 60, incoming expire time 1050
                        // and incoming timestamp 1200. The lower bound is max(1060, 1050) = 1060
                        // and the cap is 1200 + 60 = 1260, giving 1060.
                        entry.generateId(clampTimestamp(entry.getTimestamp(), upper.getTimestamp(), entry.getStartTime(), upper.getEntry().getExpireTime()));
                    }

                    scheduleSend(model);
                }

                conversation.updateModel(model);
            }
        }

    }

    /**
     * Each receipt gets its own packet id. The id of the acknowledged message travels inside the
     * stanza.
     */
    private void sendReceipt(String id) {
        String packetId = executor.nextPacketId();
        String xml = StanzaCodec.encodeMessage(MessageDraft.createReceivedReceipt(packetId, contact, id));
        executor.send(account, packetId, xml, true);
    }

    /**
     * Like sendReceipt, but builds a read receipt that also carries the computed expire time.
     */
    private void sendAck(String id, long expireTime) {
        String packetId = executor.nextPacketId();
        String xml = StanzaCodec.encodeMessage(MessageDraft.createReadReceipt(packetId, contact, id, expireTime));
        executor.send(account, packetId, xml, true);
    }

    /**
     * Sends only when the session id is "encrypted" or useProxy is off. Bots, type-3 accounts and
     * sessions with autoSend false are skipped. Flagged items whose status is neither 2 nor 3 are
     * resent. Editable items get a fresh nonce; the others get null.
     */
    public void resendUnsent() {
        if (conversation.getAccount().getSessionId().equals("encrypted") || !AppConfig.useProxy) {
            if (!isBot() && account.getAccountType() != 3 && autoSend) {
                Iterator it = conversation.getVisibleMessages().iterator();

                while (it.hasNext()) {
                    ChatItem item = (ChatItem) it.next();
                    if (item.isFlagged()) {
                        short status = item.getStatus();
                        if (status != 2 && status != 3) {
                            byte[] nonce = null;
                            if (item.isEditable()) {
                                nonce = new byte[16];
                                random.nextBytes(nonce);
                            }

                            if (AppConfig.useProxy) {
                                sendOtr(item.getEntry().getSender(), nonce, item.createView());
                            } else {
                                onSend(item.getEntry().getSender(), item.createView());
                            }
                        }
                    }
                }

            }
        }
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account acc) {
        account = acc;
    }

    /**
     * Plain path with an empty type and a null nonce, so no field decryption key is involved.
     */
    @Override
    public void onMessage(String resource, Object content) {
        onDecrypted(resource, "", null, content);
    }

    @Override
    public void onDecrypted(String resource, String type, byte[] nonce, Object content) {
        resource = Normalizer.normalize(resource, Normalizer.Form.NFC);
        type = Normalizer.normalize(type, Normalizer.Form.NFC);
        if (!(content instanceof FileTransferView)) {
            Log2.error("Received OTR message without a context");
        } else {
            FileTransferView msg = (FileTransferView) content;
            FileTransferMessage entry = (FileTransferMessage) msg.getEntry();
            entry.setFrom(resource);
            entry.setFileName(type);

            try {
                if (AppConfig.useProxy) {
                    StanzaCodec.decryptFields(msg, nonce);
                }

                if (msg instanceof ImageMessageModel) {
                    // Image data is decoded and thumbnailed before storing, so the history entry
                    // already has dimensions.
                    prepareImage(msg);
                }

                conversation.getOrAddModel(msg);
                // Arguments are evaluated left to right. Example: pendingCount 4 yields
                // notifyCount(4, 5) and leaves the field at 5.
                notifyCount(pendingCount, ++pendingCount);
                if (msg.getEntry().getChatState() == Message.ChatState.ACTIVE) {
                    notifyEncryption(false);
                }

                sendReceipt(entry.getId());
                store.commitChange(conversation);
            } catch (GeneralSecurityException exception) {
                Log2.debug("OTR", "Failed to decrypt metadata", exception);
            }

        }
    }

    @Override
    public String onSend(String subject, Object content) {
        return encryptAndSend(subject, null, null, content);
    }

    @Override
    public String encryptAndSend(String contentXml, String body, byte[] nonce, Object content) {
        FileTransferView view;
        String packetId;
        if (content instanceof FileTransferView) {
            String subject = body == null ? contentXml : body;
            view = (FileTransferView) content;
            FileTransferMessage entry = (FileTransferMessage) view.getEntry();
            entry.setContact(contact);
            entry.setFrom(contentXml);
            entry.setFileName(subject);
            packetId = entry.getId();
        } else {
            packetId = executor.nextPacketId();
            view = MessageDraft.createTimedMessage(packetId, contact, contentXml, body, -1L);
            ((FileTransferMessage) view.getEntry()).setIncoming(false);
        }

        try {
            String xml = StanzaCodec.encodeMessage(view, nonce, imageCache);
            executor.send(account, packetId, xml, true);
        } catch (GeneralSecurityException exception) {
            Log2.debug("OTR", "Failed to encrypt packet", exception);
            packetId = null;
        }

        return packetId;
    }

    public String getResource() {
        return resource;
    }

    /**
     * Stores the draft in memory and, once a history exists, persists it there as well.
     */
    public void setResource(final String chatDraft) {
        if (executor.submitRequired()) {
            executor.submit(new Runnable() {
                public void run() {
                    setResource(chatDraft);
                }
            });
        } else {
            resource = chatDraft;
            if (conversation != null) {
                conversation.setDraft(chatDraft);
                store.commitChange(conversation);
            }
        }
    }

    /**
     * Chat states are sent with the last send flag false, while receipts and messages pass true.
     */
    public void sendChatState(final Message.ChatState chatState) {
        if (executor.submitRequired()) {
            executor.submit(new Runnable() {
                public void run() {
                    sendChatState(chatState);
                }
            });
        } else {
            String packetId = executor.nextPacketId();
            MessageDraft msg = MessageDraft.createTypedMessage(packetId, contact, chatState);
            String xml = StanzaCodec.encodeMessage(msg);
            executor.send(account, packetId, xml, false);
        }
    }

    /**
     * Returns early when ApplicationControl reports encrypted. If creating it fails, the stack
     * trace is printed and processing continues. The message is looked up by model and then by
     * key. Only unflagged items not already at 16, and either encrypted or with a non-zero start
     * time, are moved to state 16.
     */
    public void markRead(final ChatItem message, final boolean expire) {
        if (executor.submitRequired()) {
            executor.submit(new Runnable() {
                public void run() {
                    markRead(message, expire);
                }
            });
        } else {
            try {
                encrypted = ((ApplicationControl) ServiceLocator.create(ApplicationControl.class)).getIsEncrypted();
                if (encrypted) return;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
            ChatItem model = conversation.findModel(message);
            if (model == null) {
                model = conversation.findByKey(message);
                if (model == null) {
                    return;
                }
            }

            if (!model.isFlagged() && model.getStatus() != 16) {
                Message entry = model.getEntry();
                // Only entries that are encrypted or have a start time take part in read handling.
                // Others are left untouched.
                if (entry.isEncrypted() || entry.getStartTime() != 0L) {
                    FileTransferView msg = model.createView();
                    FileTransferMessage delivery = (FileTransferMessage) msg.getEntry();
                    delivery.setDeliveryState((short) 16);
                    if (expire) {
                        long start = delivery.getStartTime();
                        long end = delivery.getExpireTime();
                        // Example: start time 30000 with expiry unset and now at 1000000 gives end
                        // 1030000. This value becomes the new id and is sent in the ack.
                        if (start != -1L && end == Long.MAX_VALUE) {
                            end = Message.now() + start;
                            delivery.generateId(end);
                        }

                        sendAck(entry.getId(), end);
                    } else {
                        // Without expire, no ack is sent and the expiry comes from the caller's
                        // message instead.
                        delivery.generateId(message.getEntry().getExpireTime());
                    }

                    scheduleSend(msg);
                    int value = pendingCount;
                    // The field is decremented first and then clamped, so a count of 0 stays 0 and
                    // notifyCount reports, for example, 3 to 2.
                    pendingCount = Math.max(0, --pendingCount);
                    notifyCount(value, pendingCount);
                    conversation.updateModel(msg);
                    store.commitChange(conversation);
                }
            }
        }

    }

    /**
     * Clamps original plus reported to at least lastUpdate and at most delivered plus reported.
     * The upper cap wins if the bounds cross.
     */
    private long clampTimestamp(long original, long delivered, long reported, long lastUpdate) {
        return Math.min(Math.max(original + reported, lastUpdate), delivered + reported);
    }

    public ChatKeyStore getImageCache() {
        return imageCache;
    }

    /**
     * Acts only when the stored model is a ChatMessageModel2 and the copy has width and height
     * both 0. It decodes the stored data and fills in the size and a 100x100 thumbnail. Running
     * out of memory is logged and leaves the model unchanged.
     */
    public void refreshImage(final ChatItem model) {
        if (executor.submitRequired()) {
            executor.submit(new Runnable() {
                public void run() {
                    refreshImage(model);
                }
            });
        } else if (conversation.findModel(model) instanceof ChatMessageModel2) {
            ImageMessageModel msg = (ImageMessageModel) model.createView();
            if (msg.getWidth() == 0 && msg.getHeight() == 0) {
                ImageCodec imgTools = ImageUtilLocator.getImageUtil();

                try {
                    Picture image = imgTools.decodeBytes(msg.getData());
                    msg.setWidth(image.getWidth());
                    msg.setHeight(image.getHeight());
                    msg.setImageBytes(imgTools.toByteArrayRange(imgTools.cropBitmap(image, 100, 100), 10, account.getAccountType() == 3 ? 20000 : 0));
                    conversation.updateModel(msg);
                    store.commitChange(conversation);
                } catch (OutOfMemoryError error) {
                    Log2.debug("ChatPicture", "Failed to create image - OutOfMemory");
                }
            }
        }

    }

    /**
     * Applies the read transition to every unsent message in one pass. Unlike markRead, it always
     * sends an ack and notifies and commits only once at the end. It exits early when there is no
     * history or nothing is pending.
     */
    public void retryPending() {
        if (executor.submitRequired()) {
            executor.submit(new Runnable() {
                public void run() {
                    retryPending();
                }
            });
        } else {
            if (conversation == null || pendingCount == 0) return;
            try {
                encrypted = ((ApplicationControl) ServiceLocator.create(ApplicationControl.class)).getIsEncrypted();
                if (encrypted) return;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }

            // previous captures the count before the loop, so listeners get one before-and-after
            // pair however many items changed.
            boolean updated = false;
            int previous = pendingCount;
            Iterator it = conversation.getUnsentMessages().iterator();

            while (it.hasNext()) {
                ChatItem view = (ChatItem) it.next();
                Message entry = view.getEntry();
                // An entry that is neither encrypted nor has a start time is skipped, and the
                // rest of the pass carries on.
                if (!entry.isEncrypted() && entry.getStartTime() == 0L) {
                    continue;
                }

                FileTransferView v = view.createView();
                FileTransferMessage delivery = (FileTransferMessage) v.getEntry();
                long start = delivery.getStartTime();
                long end = delivery.getExpireTime();
                // Same expiry derivation as markRead: now plus start time, only when a start time
                // exists and no expiry is set yet.
                if (start != -1L && end == Long.MAX_VALUE) {
                    end = Message.now() + start;
                    delivery.generateId(end);
                }

                delivery.setDeliveryState((short) 16);
                sendAck(entry.getId(), end);
                scheduleSend(v);
                conversation.updateModel(v);
                updated = true;
                --pendingCount;
                pendingCount = Math.max(0, pendingCount);
            }

            if (updated) {
                notifyCount(previous, pendingCount);
                store.commitChange(conversation);
            }
        }

    }

    /**
     * Gates resendUnsent. While false, no unsent items are resent.
     */
    public void setAutoSend(boolean autoSend) {
        this.autoSend = autoSend;
    }

    /**
     * Asks the file transfer manager for a 100x100 thumbnail of the given model.
     */
    public void requestImage(final FileTransferModel upper) {
        if (executor.submitRequired()) {
            executor.submit(new Runnable() {
                public void run() {
                    requestImage(upper);
                }
            });
        } else {
            FileTransferLocator.getFileTransferManager().loadThumbnail(this, upper, 100, 100);
        }

    }

    /**
     * Marks the transfer with state 9 on a fresh copy of the stored model and commits it.
     */
    public void markDelivered(final FileTransferModel model) {
        if (executor.submitRequired()) {
            executor.submit(new Runnable() {
                public void run() {
                    markDelivered(model);
                }
            });
        } else {
            FileTransferRecord msg = (FileTransferRecord) ((FileTransferModel) conversation.findModel(model)).createView();
            msg.setState(9);
            conversation.updateModel(msg);
            store.commitChange(conversation);
        }

    }

    /**
     * Marks the transfer with state 8 on a fresh copy of the stored model and commits it.
     */
    public void markFailed(final FileTransferModel model) {
        if (executor.submitRequired()) {
            executor.submit(new Runnable() {
                public void run() {
                    markFailed(model);
                }
            });
        } else {
            FileTransferRecord msg = (FileTransferRecord) ((FileTransferModel) conversation.findModel(model)).createView();
            msg.setState(8);
            conversation.updateModel(msg);
            store.commitChange(conversation);
        }

    }

    /**
     * Marks the transfer with state 4 on a fresh copy of the stored model and commits it.
     */
    public void markPending(final FileTransferModel msg) {
        if (executor.submitRequired()) {
            executor.submit(new Runnable() {
                public void run() {
                    markPending(msg);
                }
            });
        } else {
            FileTransferRecord clone = (FileTransferRecord) ((FileTransferModel) conversation.findModel(msg)).createView();
            clone.setState(4);
            conversation.updateModel(clone);
            store.commitChange(conversation);
        }

    }

    /**
     * Marks the transfer with state 3, the same value receiveEdit uses for an empty edit.
     */
    public void markSending(final FileTransferModel msg) {
        if (executor.submitRequired()) {
            executor.submit(new Runnable() {
                public void run() {
                    markSending(msg);
                }
            });
        } else {
            FileTransferRecord clone = (FileTransferRecord) ((FileTransferModel) conversation.findModel(msg)).createView();
            clone.setState(3);
            conversation.updateModel(clone);
            store.commitChange(conversation);
        }

    }

    /**
     * A message carrying a read receipt id goes to markRead without expiry, so no ack is sent. A
     * message with a sender that is not yet in the history is stored as read with delivery state
     * 1. Anything else is ignored.
     */
    public void sendIfAllowed(FileTransferView msg) {
        if (executor.submitRequired()) {
            executor.submit(new Runnable() {
                public void run() {
                    sendIfAllowed(msg);
                }
            });
        } else {
            if (!StringUtils.isEmpty(msg.getEntry().getReadReceiptId())) {
                markRead(msg, false);
            } else if (!StringUtils.isEmpty(msg.getEntry().getFrom()) && !conversation.contains(msg)) {
                msg.setRead(true);
                msg.setDeliveryState((short) 1);
                if (msg instanceof ImageMessageModel) {
                    prepareImage(msg);
                }

                conversation.getOrAddModel(msg);
                store.commitChange(conversation);
            }
        }

    }

    /**
     * The raw data is cached under the message id before decoding, so it is kept even if decoding
     * fails. Decoding is retried up to three times after running out of memory. If every attempt
     * fails, size and thumbnail stay as they were.
     */
    private void prepareImage(FileTransferView upper) {
        ImageMessageModel model = (ImageMessageModel) upper;
        imageCache.storeKey(contact, upper.getEntry().getId(), model.getData());
        ImageCodec imgTools = ImageUtilLocator.getImageUtil();
        int attempts = 0;
        Picture image = null;

        while (image == null && attempts < 3) {
            try {
                image = imgTools.decodeBytes(model.getData());
            } catch (OutOfMemoryError error) {
                ++attempts;
                Log2.debug("ChatPicture", "Failed to create image - OutOfMemory");
                image = null;
            }
        }

        if (image != null) {
            model.setWidth(image.getWidth());
            model.setHeight(image.getHeight());
            model.setImageBytes(imgTools.toByteArrayRange(imgTools.cropBitmap(image, 100, 100), 10, account.getAccountType() == 3 ? 20000 : 0));
        }

    }

    /**
     * Requires a history and AppConfig.autoConnect. It hands each item to scheduleSend, which acts
     * only on entries with a start time, an expiry and a sender.
     */
    public void resendAll() {
        if (executor.submitRequired()) {
            executor.submit(new Runnable() {
                public void run() {
                    resendAll();
                }
            });
        } else if (conversation != null && AppConfig.autoConnect) {
            for (int i = 0; i < conversation.size(); ++i) {
                ChatItem item = conversation.getItem(i);
                scheduleSend(item.createView());
            }

        }
    }

    /**
     * Handles only entries with a start time, a set expiry and a non-empty sender. Stored file
     * transfer models in state 6 are skipped. Before expiry, it re-runs itself when the time is
     * up; example: an expiry 5000 ms away schedules a call in 5000 ms. After expiry, the sender
     * and file name are blanked and committed, which also stops further scheduling.
     */
    public void scheduleSend(final FileTransferView upper) {
        if (executor.submitRequired()) {
            executor.submit(new Runnable() {
                public void run() {
                    scheduleSend(upper);
                }
            });
        } else {
            FileTransferMessage transfer = (FileTransferMessage) upper.getEntry();
            if (transfer.getStartTime() != -1L && transfer.getExpireTime() != Long.MAX_VALUE && !StringUtils.isEmpty(transfer.getFrom())) {
                ChatItem result = conversation.findModel(upper);
                FileTransferView msg = result.createView();
                // The state-6 check reads the stored model, while the expiry fields come from the
                // view that was passed in.
                if (!(msg instanceof FileTransferModel) || ((FileTransferModel) msg).getState() != 6) {
                    if (!transfer.isExpired()) {
                        // check again once the expiry time has passed
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            public void run() {
                                scheduleSend(upper);
                                // Cancelling after the callback ends the Timer's thread, so each
                                // scheduled check uses exactly one thread.
                                timer.cancel();
                                timer.purge();
                            }
                        }, transfer.getExpireTime() - Message.now());
                    } else {
                        // Emptying the sender means this entry fails the guard above on any later
                        // call.
                        transfer.setFrom("");
                        transfer.setFileName("");
                        conversation.updateModel(upper);
                        store.commitChange(conversation);
                    }
                }
            }
        }

    }
}
