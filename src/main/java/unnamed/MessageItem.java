/*
 * Wraps a Message and a text string as a storable ChatItem. The flag, timestamp and status are
 * read from the message, and the text is exposed through getValue and getStickerUri while getText
 * returns an empty string. Persistence writes the message's fields and then the text.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import util.StringUtils;

public class MessageItem extends StoredRecord
		implements ChatItem {
	protected Message message;
	protected String text;

	public MessageItem(String text, Message message) {
		this.text = text;
		this.message = message;
	}


	/**
	 * Leaves message null until readFields creates one; the other methods need it set.
	 */
	public MessageItem() {
	}

	@Override
	public boolean isFlagged() {
		return message.isOffline();
	}

	@Override
	public long getTimestamp() {
		return message.getTimestamp();
	}

	@Override
	public short getStatus() {
		// Status is the message priority, narrowed to nothing since both are short.
		return message.getPriority();
	}

	public Object getValue() {
		return text;
	}

	@Override
	public Message getEntry() {
		return message;
	}

	@Override
	public String getText() {
		return "";
	}

	public String getStickerUri() {
		return text;
	}

	@Override
	public FileTransferView createView() {
		return new EditableMessage(this);
	}


	@Override
	public boolean isEditable() {
		return true;
	}


	@Override
	public int hashCode() {
		return message.hashCode();
	}


	@Override
	public boolean equals(Object obj) {
		// Equal only when this message's id is non-empty and matches the other's, so items with
		// empty ids are never equal, not even to themselves.
		boolean result = false;
		if ((obj instanceof MessageItem)) {
			MessageItem itemB = (MessageItem) obj;
			String id = message.getId();
			if (!StringUtils.isEmpty(id))
				result = id.equals(itemB.message.getId());
		}
		return result;
	}

	@Override
	protected void readFields(DataInputStream in, short version) throws IOException {
		message = new Message();
		// Reads in writeFields' order: message fields first, then the text.
		message.readFields(in);
		text = in.readUTF();
	}

	@Override
	public void writeFields(DataOutputStream out) throws IOException {
		super.writeFields(out);
		message.writeFields(out);
		out.writeUTF(text);
	}
}
