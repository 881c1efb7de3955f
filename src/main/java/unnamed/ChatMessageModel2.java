/*
 * Chat item that wraps a Message together with image bytes and the image's width and height,
 * stored as a record. Timestamp, flag and status all come from the wrapped message. createView
 * returns an ImageMessageModel built from this item. readFields and writeFields must keep the same
 * field order: message, data length, data bytes, width, height.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ChatMessageModel2 extends StoredRecord implements ChatItem {

    protected Message message;
    protected byte[] data;
    protected int width;
    protected int height;

    /**
     * The entry must not be null. data starts as an empty array, so writeFields writes a length of
     * 0 until an image is set.
     */
    public ChatMessageModel2(Message entry) {
        if (entry == null)
            throw new NullPointerException("ChatMessageModel::ctor - entry");

        message = entry;
        data = new byte[0];
    }

    /**
     * Leaves message and data null. Both must be filled, as readFields does, before the getters or
     * writeFields are used.
     */
    public ChatMessageModel2() {
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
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
        // The status reported here is the message priority.
        return message.getPriority();
    }

    @Override
    public Message getEntry() {
        return message;
    }

    @Override
    public String getText() {
        // There is no text, because this item carries image data instead.
        return null;
    }

    @Override
    public FileTransferView createView() {
        return new ImageMessageModel(this);
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    protected void readFields(DataInputStream input, short dataVersion) throws IOException {
        message = new Message();
        message.readFields(input);
        // The length prefix written by writeFields sizes the array. readFully then blocks until
        // every byte arrives, or throws EOFException on a short stream.
        data = new byte[input.readInt()];
        input.readFully(data);
        width = input.readInt();
        height = input.readInt();
    }

    @Override
    public void writeFields(DataOutputStream output) throws IOException {
        // The superclass fields come first in the written stream, ahead of the message.
        super.writeFields(output);
        message.writeFields(output);
        output.writeInt(data.length);
        output.write(data);
        output.writeInt(width);
        output.writeInt(height);
    }
}
