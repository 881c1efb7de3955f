/*
 * Wraps a file transfer as a chat item backed by a FileTransferMessage entry and a FileAttachment.
 * A record can be built from an attachment, from a parsed location string, or from another model.
 * copy and copy2 go the other way and produce a plain FileTransferModel. The setDeliveryState,
 * setRead and setMessagePacketId overrides forward to the entry, whose setters notify observers
 * only when the value changes.
 */
package unnamed;

public class FileTransferRecord extends FileTransferModel implements FileTransferView {
    @Override
    public ChatItem copy() {
        return this.copy2();
    }

    public static FileTransferRecord createFileTransfer(String id, xmpp.stream.Jid contact, FileAttachment attachment, long startTime) {
        // For example, "video/mp4" selects "video", while "application/pdf" matches neither prefix
        // and falls back to "file"; the attachment and its mimeType must be non-null. The chosen
        // word is passed to Messages.getString to produce the sender text.
        String kind = attachment.mimeType.startsWith("audio") ? "audio" : attachment.mimeType.startsWith("video") ? "video" : "file";
        Message message = new Message.MessageBuilder().setId(id).setFromJid(contact).setFrom(Messages.getString(kind)).setStartTime(startTime).setOffline(true).setEncrypted(true).build();
        return new FileTransferRecord(0, attachment, true, new FileTransferMessage(message));
    }

    public FileTransferRecord(FileTransferModel fileTransferModel) {
        this.transferId = fileTransferModel.transferId;
        // New FileTransferMessage and FileAttachment objects are built from the source's objects
        // instead of reusing the source's references.
        this.entry = new FileTransferMessage(fileTransferModel.entry);
        this.transferInfo = new FileAttachment(fileTransferModel.transferInfo);
        this.state = fileTransferModel.state;
        this.complete = fileTransferModel.complete;
        this.fileName = fileTransferModel.fileName;
    }

    public FileTransferRecord(int transferId, FileAttachment fileAttachment, boolean complete, FileTransferMessage fileTransferMessage) {
        super(transferId, fileAttachment, fileTransferMessage);
        this.complete = complete;
    }

    /**
     * The result is a FileTransferModel whose entry is a plain Message, not a FileTransferMessage.
     */
    public FileTransferModel copy2() {
        FileTransferModel fileTransferModel = new FileTransferModel();
        fileTransferModel.transferId = this.transferId;
        fileTransferModel.entry = new Message(this.entry);
        fileTransferModel.transferInfo = new FileAttachment(this.transferInfo);
        fileTransferModel.state = this.state;
        fileTransferModel.fileName = this.fileName;
        fileTransferModel.complete = this.complete;
        return fileTransferModel;
    }

    public FileTransferRecord(int transferId, String name, String length, String mimeType, String location, boolean complete, FileTransferMessage fileTransferMessage) {
        // The record starts with a null attachment, then sets the file name and the attachment
        // from the URL parsed out of location. length must be a decimal string, or Long.parseLong
        // throws NumberFormatException.
        this(transferId, null, complete, fileTransferMessage);
        net.jalvovia.HttpUrl url = fileTransferMessage.parseJid(location);
        this.setFileName2(url.toString());
        this.setTransferInfo(new FileAttachment(url, name, mimeType, Long.parseLong(length), null));
    }

    /**
     * The cast throws ClassCastException if entry holds anything other than a FileTransferMessage.
     */
    @Override
    public void setDeliveryState(short deliveryState) {
        ((FileTransferMessage) this.entry).setDeliveryState(deliveryState);
    }

    @Override
    public void setRead(boolean read) {
        ((FileTransferMessage) this.entry).setRead(read);
    }

    @Override
    public void setMessagePacketId(String id) {
        ((FileTransferMessage) this.entry).setMessagePacketId(id);
    }

    @Override
    public void setTransferInfo(FileAttachment fileAttachment) {
        this.transferInfo = fileAttachment;
    }

    @Override
    public void setComplete(boolean complete) {
        this.complete = complete;
    }
}
