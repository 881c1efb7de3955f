/*
 * Holds the state of one chat screen for an account and contact, and turns events from the chat
 * manager, presence, connection and session listeners into that state. Each change ends in
 * notifyObservers, which runs the inherited notification and then clears the change flags, so a
 * raised flag stays true only until the next notification has finished. Several events (connection
 * state, session openings, mute and status data) are queued as Runnables in pendingTasks and take
 * effect only when drainPendingTasks runs. init must be called first with a non-null account and
 * contact, most conversation methods also need setConversation to have run, and destroy
 * unregisters from the chat manager and the conversation.
 */
package unnamed;

import app.contacts3.AccountContact;
import chat.filetransfer.FileTransfer;
import java.util.concurrent.ConcurrentLinkedQueue;
import codec.barcode.Picture;
import app.services.FileTransferLocator;
import app.xmpp.stanza.Presence;
import util.SettingsMap;
import xmpp.stream.Jid;

public class ChatViewModel extends WeakObservable
    implements ChatViewContract, Observer, ConnectionTrackerListener, ResultHandler,
    AccountListener, MessageHandler, StickerEventHandler {

  private boolean hasPendingAction;
  private String alias;
  /**
   * This and the other change flags below are raised by setters and listeners and reset together
   * in notifyObservers.
   */
  private boolean contactChanged;
  private ChatSession conversation;
  private boolean updatePending;
  private boolean contactUpdated;
  private boolean hasNewMessages;
  private boolean accountUpdated;
  private boolean presenceChanged;
  private boolean typingIndicator;
  private boolean aliasChanged;
  private boolean muted;
  private Runnable pendingAction;
  private Presence presence;
  private Account account;
  private TypedPayload callState;
  private Contact contact;
  private boolean blocked;
  private boolean dirty;
  private boolean ready;
  private boolean autoReply;
  private boolean visible;
  private boolean typing;
  /**
   * Latest avatar image, taken from applyPresence or onProgress.
   */
  private Picture pendingInfo;
  private ChatManager chatModel;
  /**
   * route is the navigation target that buildRoute fills in; backRoute is carried inside its
   * nested routeBack entry.
   */
  private ChatItem2 route;
  /**
   * Replaced on every hasRoute call.
   */
  private CallManager resolver;
  private ChatItem2 backRoute;

  /**
   * Starts true and reflects a connection change only after the task queued by postAvailability
   * has run in drainPendingTasks.
   */
  public boolean isAvailable() {
    return available;
  }

  /**
   * The write is deferred to the queue while observers are notified at once, so an observer must
   * drain pendingTasks before isAvailable shows the new value.
   */
  private void postAvailability(final boolean available) {
    pendingTasks.add(new Runnable() {
      @Override
      public void run() {
        ChatViewModel.this.available = available;
      }
    });
    notifyObservers();

  }

  /**
   * destroy calls notify on this monitor, waking one thread that waits on it.
   */
  private final Object disposeLock = new Object();
  private final Object queueLock = new Object();
  private String remoteStatus = "unknown";
  private String statusMessage = "";

  private Scheduler pendingFile = null;
  private boolean available = true;

  public boolean isTyping() {
    return typing;
  }

  public void setTyping(final boolean typing) {
    this.typing = typing;
  }

  @Override
  public void onAccountAdded(final Account account) {
  }

  @Override
  public boolean isReady() {
    return ready;
  }

  @Override
  public Account getAccount() {
    return account;
  }

  /**
   * The new session must be non-null. The old session stops reporting to this model before the new
   * one is registered, and the new session's pending messages are resent right after the switch.
   */
  public void setConversation(final ChatSession conversation) {
    if (this.conversation != null) {
      this.conversation.removeListener(this);
    }
    this.conversation = conversation;
    this.conversation.addListener(this);
    this.conversation.resendPending();
  }

  @Override
  public Contact getContact() {
    return contact;
  }

  public long getLastActivity() {
    return this.conversation.getExpiry();
  }

  @Override
  public void setLastActivity(final long timestamp) {
    this.conversation.setExpiry(timestamp);
    notifyObservers();
  }

  /**
   * The argument is not used: the result depends only on having a conversation and on the account
   * type, e.g. with a conversation set, type 1 gives true and type 2 gives false.
   */
  @Override
  public boolean canSend(final long connectionId) {
    return conversation != null && account.getAccountType() != 2;
  }

  /**
   * Keeps only the avatar's image and does not notify; init notifies afterwards.
   */
  public void applyPresence(final Avatar avatar) {
    pendingInfo = avatar.getImage();
  }

  public String getContactDisplayName() {
    return contact.getDisplayName();
  }

  public Presence getPresence() {
    return presence;
  }

  @Override
  public void setAlias(final String alias) {
    this.alias = alias;
    aliasChanged = true;
    notifyObservers();
  }

  public boolean hasConversation() {
    return conversation != null;
  }

  public boolean isContactUpdated() {
    return contactUpdated;
  }

  public boolean isMuted() {
    return muted;
  }

  @Override
  public boolean isTypingIndicator() {
    return typingIndicator;
  }

  /**
   * dirty is raised only when the value changes, and notifyObservers clears it after the observers
   * ran, so it reads true just during that notification.
   */
  @Override
  public void setBlocked(final boolean blocked) {
    if (blocked != this.blocked) {
      dirty = true;
    }
    this.blocked = blocked;
    notifyObservers();
  }

  /**
   * Does nothing without a conversation; otherwise hands the listener to the session and then
   * removes the chat for the session's contact from the chat manager.
   */
  public void attachListener(final StatusListener2 listener) {
    if (conversation != null) {
      this.conversation.sendMessage(listener);
      this.chatModel.removeChat(this.conversation.getContact());
    }
  }

  /**
   * Without a conversation the listener is dropped without any effect.
   */
  public void detachListener(final StatusListener2 listener) {
    if (conversation != null) {
      this.conversation.sendMessageLater(listener);
    }
  }

  /**
   * replaced must be non-null. Only a replacement for this model's own account is taken;
   * contactChanged is raised without a notification, so observers see it at the next
   * notifyObservers.
   */
  @Override
  public void onAccountChanged(final Account replaced, final Account replacement) {
    if (replaced.equals(this.account)) {
      this.account = replacement;
      this.contactChanged = true;
    }
  }

  /**
   * Observers run first and can read the change flags; each listed flag is then reset, so a change
   * is reported once. Example: setAlias raises aliasChanged, observers see true during the call,
   * and afterwards it is false again.
   */
  @Override
  public void notifyObservers() {
    super.notifyObservers();
    contactUpdated = false;
    hasNewMessages = false;
    accountUpdated = false;
    presenceChanged = false;
    updatePending = false;
    contactChanged = false;
    dirty = false;
    aliasChanged = false;
  }

  @Override
  public void onAccountRemoved(final Account account) {
  }

  public void sendPicture(final Picture image ) {
    this.conversation.sendImage(image);
  }

  public void setTransfer(final FileAttachment transfer) {
    this.conversation.sendFile(transfer);
  }

  public void startTransfer(final FileTransferModel transfer) {
    dispatchTransfer(transfer);
  }

  public void cancelTransfer(final FileTransferModel transfer) {
    dispatchTransfer(transfer);
  }

  /**
   * startTransfer and cancelTransfer both end here and pass the transfer to the session's
   * sendDeleted.
   */
  private void dispatchTransfer(final FileTransferModel transfer) {
    this.conversation.sendDeleted(transfer);
  }

  /**
   * The id is passed to the session's sendText, and its result is returned as the item; requires a
   * conversation.
   */
  @Override
  public ChatItem findItem(final String imageUri) {
    return this.conversation.sendText(imageUri);
  }

  public void sendTextReply(final String text, final String reference) {
    this.conversation.sendTextReply(text, reference);
  }


  /**
   * Must run before the other methods, since most read account, contact or chatModel. A null
   * account or contact throws IllegalStateException before anything is stored. The model then
   * registers with the chat manager, the account's presence source and its session info, seeds
   * presence from the session info, applies the contact's avatar if there is one, and notifies.
   */
  public void init(final ChatManager chatModel, final Account account, final Contact contact) {
    if (account == null || contact == null) {
      throw new IllegalStateException(
          "Cannot initialize a ChatViewModel with null account or contact.");
    }
    this.account = account;
    this.contact = contact;
    this.chatModel = chatModel;
    this.chatModel.addListener(this);
    this.chatModel.openChat( contact.getJid(), account);
    final AvatarManager cc = AccountManager.getSessionInfo(this.account);
    // setPresence notifies too, so observers are called here and once more at the end of init.
    setPresence(AccountManager.getSessionInfo(this.account).getPresence(contact.getJid()));
    AccountManager.getPresence(this.account).addListener(this);
    AccountManager.getSessionInfo(this.account).addListener(this);
    final Avatar avatar = cc.getPresenceService().getAvatar(contact.getJid());
    if (avatar != null) {
      applyPresence(avatar);
    }
    notifyObservers();
  }

  /**
   * A presence change raises accountUpdated, not presenceChanged.
   */
  public void setPresence(final Presence presence) {
    this.presence = presence;
    accountUpdated = true;
    notifyObservers();
  }

  /**
   * Each of chatModel and conversation is unregistered only if set, then one thread waiting on
   * disposeLock is woken.
   */
  public void destroy() {
    if (this.chatModel != null) {
      this.chatModel.removeListener(this);
    }
    if (this.conversation != null) {
      this.conversation.removeListener(this);
    }
    synchronized (disposeLock) {
      disposeLock.notify();
    }
  }

  @Override
  public void update() {
  }

  @Override
  public void onObservableChanged(final ControllerModel observable) {
  }

  /**
   * Only a visible chat marks items read; while hidden the call is ignored.
   */
  public void markRead(final ChatItem item) {
    if (visible) {
      this.conversation.markRead(item, true);
    }
  }

  /**
   * Ignored while the chat is not visible, as in markRead.
   */
  public void refreshImage(final ChatItem item) {
    if (visible) {
      this.conversation.refreshImage(item);
    }
  }

  /**
   * hasPendingAction stays true after this notification, since notifyObservers does not reset it.
   */
  public void setPendingAction(final Runnable action) {
    this.hasPendingAction = true;
    pendingAction = action;
    notifyObservers();
  }

  public TypedPayload getCallState() {
    return callState;
  }

  public void setCallStateValue(final TypedPayload state2) {
    callState = state2;
  }

  /**
   * true sends the COMPOSING chat state and false sends INACTIVE; requires a conversation.
   */
  public void setAvailableMode(final boolean incomingAvailable) {
    if (incomingAvailable) {
      this.conversation.sendChatState(Message.ChatState.COMPOSING);
    } else {
      this.conversation.sendChatState(Message.ChatState.INACTIVE);
    }
  }

  @Override
  public void onComplete(final Object data) {
  }

  @Override
  public void onError(final Object data) {
  }

  /**
   * data must be an AccountContact or null; any other type fails the cast. Only data for this
   * model's contact (full Jid compared by equals) is taken: contact and presence are replaced, and
   * contactUpdated is raised only when an avatar is found. Null or non-matching data causes no
   * notification.
   */
  @Override
  public void onProgress(final Object type, final Object data) {
    final AccountContact accountContact = (AccountContact) data;

    if ((accountContact != null) && (accountContact.getContact() != null)
        && accountContact.getContact().getJid()
        .equals(this.contact.getJid())) {
      this.contact = accountContact.getContact();
      presence = accountContact.getDetails();
      final Avatar avatar = AccountManager.getSessionInfo(this.account).getPresenceService()
          .getAvatar(contact.getJid());
      if (avatar != null) {
        pendingInfo = avatar.getImage();
        this.contactUpdated = true;
      }
      notifyObservers();
    }
  }


  @Override
  public void onStart(final Object data) {
  }

  /**
   * The account argument is not used. Only DISCONNECTED and CONNECTED change availability, through
   * the queue; other states are ignored.
   */
  @Override
  public void onConnectionStateChanged(final Account account, final ConnectionTracker
      .ConnectionState state) {
    switch (state) {
      case DISCONNECTED:
        postAvailability(false);
        break;
      case CONNECTED:
        postAvailability(true);
        break;
      default:
        break;
    }
  }


  public boolean isAutoReplyEnabled() {
    return autoReply;
  }

  public void setAutoReply(final boolean autoReply) {
    this.autoReply = autoReply;
  }

  /**
   * Reads the draft stored on the session; unlike setDraftText it needs a conversation.
   */
  public String getCurrentText() {
    return this.conversation.getResource();
  }

  /**
   * Without a conversation the draft text is dropped.
   */
  public void setDraftText(final String text) {
    if (this.conversation != null) {
      this.conversation.setResource(text);
    }
  }

  /**
   * The match runs when the task is drained, against the account and contact held then: the
   * session is adopted only if its account equals ours and its contact's bare Jid equals our
   * contact's bare Jid, so sessions for any resource of the contact match.
   */
  @Override
  public void onEvent1(final ChatSession session) {
    final Runnable task = new Runnable() {
      @Override
      public void run() {
        if (session.getAccount()
            .equals(ChatViewModel.this.account) && session.getContact().getBareJid()
            .equals(ChatViewModel.this.contact.getJid().getBareJid())) {
          setConversation(session);
        }
      }
    };
    pendingTasks.add(task);
    notifyObservers();
  }

  @Override
  public void onEvent3(final ChatSession session) {
  }

  @Override
  public void onEvent2(final ChatSession session) {
  }

  /**
   * Runnables queued by listener callbacks; they take effect only in drainPendingTasks, in the
   * order they were added.
   */
  private ConcurrentLinkedQueue pendingTasks = new ConcurrentLinkedQueue();


  /**
   * Runs tasks on the calling thread until poll returns null, so tasks added during the drain run
   * in the same call. A task that throws ends the loop and leaves later tasks queued.
   */
  public void drainPendingTasks() {
    Runnable task;

    while ((task = (Runnable) pendingTasks.poll()) != null) {
      task.run();
    }
  }

  public long getContactId() {
    return this.contact.getLastSeen();
  }

  public ChatKeyStore getHistory() {
    return this.conversation.getImageCache();
  }

  /**
   * Also replaces resolver with the account's stream on each call. The voip check runs first; the
   * result is true only when contact and route are set and the check returned no error, e.g. a
   * route set but an error string returned gives false.
   */
  @Override
  public boolean hasRoute() {
    this.resolver = AccountManager.getStream(account);
    final String error = resolver.checkVoipAvailability(contact);

    return contact != null && route != null && error == null;
  }

  /**
   * Needs setRoute first. The same route object is changed and returned: its params get the
   * contact, the account, incoming call set to false, and a routeBack pointing to the chat route,
   * whose own settings carry contact, account and backRoute.
   */
  @Override
  public ChatItem2 buildRoute() {
    final SettingsMap settings = new SettingsMap();
    this.route.getParams().setValue("contact", this.contact);
    this.route.getParams().setValue("account", this.account);
    this.route.getParams().setValue("incoming call", Boolean.valueOf(false));
    settings.setValue("contact", this.contact);
    settings.setValue("account", this.account);
    settings.setValue("routeBack", this.backRoute);
    this.route.getParams().setValue("routeBack",
        new ChatItem2(Routes.CHAT, ActionKeys.CHAT, settings));

    return route;
  }


  /**
   * At drain time a bare-Jid match for our contact updates muted, and presenceChanged is raised
   * only if the value actually changed, to be reported by the next notification.
   */
  @Override
  public void onStateChanged(final Jid jid, final boolean muted) {
    final Runnable task = new Runnable() {
      @Override
      public void run() {
        if ((jid.getBareJid()).equals(ChatViewModel.this.contact.getJid().getBareJid())) {
          ChatViewModel.this.setMuted(muted);
        }
      }
    };
    pendingTasks.add(task);
    notifyObservers();
  }

  /**
   * At drain time, for our contact's bare Jid, type becomes remoteStatus and the payload is stored
   * as hex text, or as empty text when data is null; data for other contacts is ignored.
   */
  @Override
  public void onDataReceived(final Jid jid, final String type, final byte[] data) {
    final Runnable task = new Runnable() {
      @Override
      public void run() {
        if ((jid.getBareJid()).equals(ChatViewModel.this.contact.getJid().getBareJid())) {
          remoteStatus = type;
          if (data == null) {
            statusMessage = "";
          } else {
            statusMessage = util.StringUtils.toHex(data);
          }
        }
      }
    };
    pendingTasks.add(task);
    notifyObservers();
  }

  @Override
  public void onProgress(final ChatSession chat, final int current, final int total) {
  }

  private void setMuted(final boolean muted) {
    if (muted != this.muted) {
      this.muted = muted;
      presenceChanged = true;
    }
  }

  /**
   * Stores visibility first, then tells a StatusListener from the ServiceLocator which chat is
   * shown: the contact's Jid when visible and a contact is set, otherwise Jid.nullJid(). Lookup
   * failures are printed and ignored, with visible already changed.
   */
  public void setVisible(final boolean visible) {
    this.visible = visible;
    try {
      final Jid jid = ((visible) && (contact != null)) ? contact.getJid() : Jid.nullJid();
      ((StatusListener) ServiceLocator.create(StatusListener.class)).onStatusChangedTo(jid);
    }
    catch (final IllegalAccessException e) {
      e.printStackTrace();
    }
    catch (final InstantiationException e) {
      e.printStackTrace();
    }
  }

  public void removeTransferRequest(final FileTransferModel transfer) {
    this.conversation.requestImage(transfer);
  }

  /**
   * Builds the transfer through the shared file transfer manager for the current conversation,
   * passing the boolean on unchanged.
   */
  public FileTransfer createTransfer(final FileTransferModel transferItem, final boolean mimeType) {
    return FileTransferLocator.getFileTransferManager()
        .getFileTransfer(this.conversation, transferItem,
            mimeType);
  }

  /**
   * Must be called before buildRoute; hasRoute returns false while no route is set.
   */
  public void setRoute(final ChatItem2 item) {
    this.route = item;
  }

  public void setBackRoute(final ChatItem2 backRoute) {
    this.backRoute = backRoute;
  }
}
