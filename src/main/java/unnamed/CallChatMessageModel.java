/*
 * Represents a call record as a chat item backed by a FileTransferMessage. The create factory
 * builds that message from call details. The delivery-state, packet-id and read setters cast the
 * stored message to FileTransferMessage to update it.
 */
package unnamed;

import xmpp.stream.Jid;

public class CallChatMessageModel extends ChatMessageModel3 implements FileTransferView{

    public static CallChatMessageModel create(String id, Jid from, int direction,
                                              long duration, String messageId, boolean isOffline) {

        // ChatMessageModel3.getStatus returns this priority, so items built here report status 16.
        Message message = new Message.MessageBuilder()
                .setId(id)
                .setFromJid(from)
                .setFrom(messageId)
                .setOffline(isOffline)
                .setEncrypted(false)
                .setPriority((short) 16)
                .build();
        FileTransferMessage messageModel = new FileTransferMessage(message);
        return new CallChatMessageModel(messageModel, direction, duration);
    }

    public CallChatMessageModel(ChatMessageModel3 model) {
        this.model = new FileTransferMessage(model.model);
        this.direction = model.direction;
        this.duration = model.duration;
    }

    /**
     * The message passed here must be a FileTransferMessage, or the casting setters below throw
     * ClassCastException.
     */
    public CallChatMessageModel(Message message, int direction, long duration) {
        super(message);
        this.duration = duration;
        this.direction = direction;
    }

    @Override
    public ChatItem copy() {
        // Returns a plain ChatMessageModel3, not this subtype. It shares the same Message object
        // and copies direction and duration.
        ChatMessageModel3 newModel = new ChatMessageModel3(model);
        newModel.direction = direction;
        newModel.duration = duration;
        return newModel;
    }

    @Override
    public void setDeliveryState(short deliveryState) {
        ((FileTransferMessage)model).setDeliveryState(deliveryState);
    }

    @Override
    public void setMessagePacketId(String id) {
        ((FileTransferMessage)model).setMessagePacketId(id);
    }

    @Override
    public void setRead(boolean value) {
        ((FileTransferMessage)model).setRead(value);
    }
}
