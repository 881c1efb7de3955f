package unnamed;

import unnamed.Message.ChatState;
import unnamed.Message.MessageType;
import xmpp.stream.Jid;

/**
 *
 * Chat message whose entry is a {@link FileTransferMessage}.
 */
public class MessageDraft extends ChatMessageModel implements FileTransferView {
  /**
   * Constructs a message draft out of given ChatMessageModel.
   *
   * @param chatMessageModel message whose entry is copied.
   */
  public MessageDraft(ChatMessageModel chatMessageModel) {
    // Wraps a copy of the given model's entry as a FileTransferMessage, so the casts in the
    // setters below hold for drafts built this way.
    entry = new FileTransferMessage(chatMessageModel.entry);
  }

  public MessageDraft(FileTransferMessage message) {
    super(message);
  }

  /**
   * Builds a plain ChatMessageModel whose entry is a new Message made from this draft's entry, so
   * the result is no longer a FileTransferMessage.
   */
  public ChatMessageModel toMessage() {
    ChatMessageModel result = new ChatMessageModel();
    result.entry = new Message(entry);
    return result;
  }

  @Override
  public void setMessagePacketId(String id) {
    ((FileTransferMessage)entry).setMessagePacketId(id);
  }

  @Override
  public void setDeliveryState(short state) {
    ((FileTransferMessage)entry).setDeliveryState(state);
  }

  @Override
  public void setRead(boolean read) {
    ((FileTransferMessage)entry).setRead(read);
  }
  
  /**
   * Creates an encrypted chat message with a start time.
   * 
   * @param entryId message id
   * @param contactJid sender
   * @param uri from value
   * @param timestamp to value
   * @param burnNoticeTime burn timer
   * @return MessageDraft holding the created message
   */
  public static MessageDraft createTimedMessage( String entryId, Jid contactJid, String uri, String timestamp, long burnNoticeTime )
  {
    // Marked offline and encrypted, with a CHAT type and the burn notice time as its start time.
    Message msg = new Message.MessageBuilder()
    .setId(entryId)
    .setFromJid(contactJid)
    .setMessageType(MessageType.CHAT)
    .setFrom(uri)
    .setTo(timestamp)
    .setStartTime(burnNoticeTime)
    .setOffline(true)
    .setEncrypted(true)
    .build();

    FileTransferMessage otrEncodedMessage = new FileTransferMessage( msg );
    return new MessageDraft( otrEncodedMessage );    
  }
  
  /**
   * Creates an unencrypted receipt that the message with the given id was received.
   * 
   * @param entryId message id
   * @param contactJid sender
   * @param receiptId id of the message received
   * @return MessageDraft holding the created message
   */
  public static MessageDraft createReceivedReceipt( String entryId, Jid contactJid, String receiptId )
  {
    // Unencrypted and offline, with timestamp 0 and priority 32; the receipt id is the only
    // content set.
    Message msg = new Message.MessageBuilder()
    .setId(entryId)
    .setFromJid(contactJid)
    .setReceivedReceiptId(receiptId)
    .setOffline(true)
    .setTimestamp(0L)
    .setEncrypted(false)
    .setPriority((short) 32)
    .build();

    FileTransferMessage otrEncodedMessage = new FileTransferMessage( msg );
    return new MessageDraft( otrEncodedMessage );    
  }
  
  /**
   * Creates an unencrypted receipt that the message with the given id was read, with its expiry time.
   * 
   * @param entryId message id
   * @param contactJid sender
   * @param receiptId id of the message read
   * @param expiryTime message expires time
   * @return MessageDraft holding the created message
   */
  public static MessageDraft createReadReceipt( String entryId, Jid contactJid, String receiptId, long expiryTime )
  {
    // Same offline, timestamp 0 and priority 32 settings as createReceivedReceipt, but carrying a
    // read receipt and an expire time.
    Message msg = new Message.MessageBuilder()
    .setId(entryId)
    .setFromJid(contactJid)
    .setReadReceiptId(receiptId)
    .setExpireTime(expiryTime)
    .setOffline(true)
    .setTimestamp(0L)
    .setEncrypted(false)
    .setPriority((short) 32)
    .build();

    FileTransferMessage otrEncodedMessage = new FileTransferMessage( msg );
    return new MessageDraft( otrEncodedMessage );    
  }
  
  /**
   * Creates an unencrypted message carrying a chat state.
   * 
   * @param entryId message id
   * @param contactJid sender
   * @param chatState type 
   * 
   * @return MessageDraft holding the created message
   */
  public static MessageDraft createTypedMessage( String entryId, Jid contactJid, ChatState chatState )
  {
    // Only the chat state is set besides id and sender; no timestamp or priority is given to the
    // builder.
    Message msg = new Message.MessageBuilder()
    .setId(entryId)
    .setFromJid(contactJid)
    .setChatState(chatState)
    .setOffline(true)
    .setEncrypted(false)
    .build();

    FileTransferMessage otrEncodedMessage = new FileTransferMessage( msg );
    return new MessageDraft( otrEncodedMessage );
  }

  @Override
  public ChatItem copy() {
    // A copy is a plain ChatMessageModel, not a MessageDraft, so copies lose the FileTransferView
    // setters.
    return toMessage();
  }
  
}
