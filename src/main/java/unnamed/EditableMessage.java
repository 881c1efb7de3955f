package unnamed;

import xmpp.stream.Jid;

/**
 * Sticker message whose entry is a {@link FileTransferMessage}; the sticker uri is its text.
 */
public class EditableMessage extends MessageItem implements FileTransferView {

	public EditableMessage(MessageItem item) {
		super(item.text, new FileTransferMessage(item.message));
	}

	public EditableMessage(String uri, FileTransferMessage message) {
		super(uri, message);
	}

	/**
	 * Creates an encrypted, offline sticker message with the body text and the burn time as its
	 * start time.
	 */
	public static EditableMessage create(String id, Jid contact, String body, String uri, long burnTime) {
		Message msg = new Message.MessageBuilder()
				.setId(id)
				.setFromJid(contact)
				.setFrom(body)
				.setStartTime(burnTime)
				.setOffline(true)
				.setEncrypted(true)
				.build();
		return new EditableMessage(uri, new FileTransferMessage(msg));
	}

	/**
	 * Replaces the sticker uri.
	 */
	public void setId(String uri) {
		text = uri;
	}

	@Override
	public void setDeliveryState(short deliveryState) {
		((FileTransferMessage) message).setDeliveryState(deliveryState);
	}

	@Override
	public void setMessagePacketId(String id) {
		((FileTransferMessage) message).setMessagePacketId(id);
	}

	@Override
	public void setRead(boolean read) {
		((FileTransferMessage) message).setRead(read);
	}

	/**
	 * A plain MessageItem over a plain copy of the message.
	 */
	@Override
	public ChatItem copy() {
		return new MessageItem(text, new Message(message));
	}
}
