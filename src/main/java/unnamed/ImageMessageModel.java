package unnamed;

public class ImageMessageModel extends ChatMessageModel2 implements FileTransferView {

    /**
     * Creates an ImageMessageModel pre-filled with an image message.
     *
     * @param id                    The message packet id.
     * @param jid                   The from jid.
     * @param data                  The image attachment data.
     * @param w                     The width of the scaled image.
     * @param h                     The height of the scaled image.
     * @param timestamp             The timestamp to set to this model.
     *
     * @return                      The ImageMessageModel with an image message.
     */
    public static ImageMessageModel create(String id, xmpp.stream.Jid jid, byte[] data, int w, int h, long timestamp) {
        Message msgModel = new Message.MessageBuilder().setId(id)
                                                       .setFromJid(jid)
                                                       .setFrom(Messages.getString("image.body"))
                                                       .setStartTime(timestamp)
                                                       .setOffline(true)
                                                       .setEncrypted(true)
                                                       .build();

        return new ImageMessageModel(new FileTransferMessage(msgModel),data,w,h);
    }

    public ImageMessageModel(ChatMessageModel2 parent) {
        message = new FileTransferMessage(parent.message);
        data = new byte[parent.data.length];
        width = parent.width;
        height = parent.height;
        System.arraycopy(parent.data, 0, data, 0, parent.data.length);
    }

    public ImageMessageModel(FileTransferMessage message, byte[] bytes, int width, int height) {
        super(message);
        this.data = bytes;
        this.width = width;
        this.height = height;
    }

    @Override
    public ChatItem copy() {
        ChatMessageModel2 cpy = new ChatMessageModel2();
        cpy.message = new Message(this.message);
        cpy.data = new byte[this.data.length];
        cpy.width = this.width;
        cpy.height = this.height;
        System.arraycopy(this.data, 0, cpy.data, 0, this.data.length);
        return cpy;
    }

    @Override
    public void setDeliveryState(short state) {
        ((FileTransferMessage) message).setDeliveryState(state);
    }

    @Override
    public void setMessagePacketId(String id) {
        ((FileTransferMessage) message).setMessagePacketId(id);
    }

    @Override
    public void setRead(boolean readReceiptReceived) {
        ((FileTransferMessage) message).setRead(readReceiptReceived);
    }

    public void setImageBytes(byte[] imageBytes) {
        data = (imageBytes != null) ? imageBytes : new byte[0];
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }

}
