/*
 * Holds one call-history entry: a Message plus a direction code and a duration. It exposes the
 * message's offline flag, timestamp and priority through the ChatItem accessors, and createView
 * wraps it in a CallChatMessageModel.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ChatMessageModel3 implements ChatItem {

    protected int direction;
    protected long duration;
    protected Message model;

    public ChatMessageModel3(Message model) {
        if (model == null) {
            throw new NullPointerException("ChatMessageModel: constructor");
        }
        this.model = model;
        this.direction = 0;
    }

    /**
     * Leaves model null, so it suits only subclasses that assign model themselves, because the
     * ChatItem accessors dereference it.
     */
    public ChatMessageModel3() {
    }

    public int getDirection() {

        return direction;
    }

    public void setDirection(int direction) {

        this.direction = direction;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }


    @Override
    public boolean isFlagged() {
        return model.isOffline();
    }

    @Override
    public long getTimestamp() {
        return model.getTimestamp();
    }

    @Override
    public short getStatus() {
        // Status here is the message priority, not a delivery state.
        return model.getPriority();
    }

    @Override
    public Message getEntry() {
        return model;
    }

    @Override
    public String getText() {
        // Call entries carry no text, so callers get null.
        return null;
    }

    @Override
    public FileTransferView createView() {
        return new CallChatMessageModel(this);
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public void writeFields(DataOutputStream output) throws IOException {

    }

    @Override
    public void readFields(DataInputStream input) throws IOException {

    }
}
