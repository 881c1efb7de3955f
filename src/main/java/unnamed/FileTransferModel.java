package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import util.StringUtils;

/**
 * Stored chat item for a file transfer. Flag, timestamp and status all come from the entry
 * Message, so entry must be set before they are read.
 */
public class FileTransferModel extends StoredRecord implements ChatItem {

    protected long transferId;
    /**
     * Indicates whether or not the transfer is complete.
     */
    protected boolean complete;
    /**
     * Name of the file being transferred, if any.
     */
    protected String fileName;
    /**
     * State of the transfer. The constructor only accepts 5 or 0 as the initial state.
     */
    protected int state;
    /**
     * Information on the transferred file.
     */
    protected FileAttachment transferInfo;
    /**
     * The entry associated with the file transfer.
     */
    protected Message entry;

    /**
     * Only 5 or 0 are accepted here; any other state must be set later through setState.
     */
    public FileTransferModel(final int state, final FileAttachment info, final Message entry) {
        if ((state != 5) && (state != 0)) {
            throw new IllegalStateException(
                    "Cannot set " + state + " as the initial state of a FileTransferModel");
        }
        this.state = state;
        transferInfo = info;
        this.entry = entry;
    }

    public FileTransferModel() {
    }

    /**
     * Returns the current state of the transfer.
     *
     * @return the current state of the transfer.
     */
    public int getState() {
        return state;
    }

    /**
     * Accepts 0 to 10 inclusive. State 3 is logged even before the range check.
     */
    public void setState(int state) {
        if (state == 3) {
            Log2.error("Upload failure.");
        }
        if ((state < 0) || (state > 10)) {
            throw new IllegalArgumentException(
                    "The state " + state + " is undefined for type FileTransferModel.");
        }
        this.state = state;
    }

    /**
     * Gets information about the transfer associated with this object.
     *
     * @return the transfer information for the <code>TransferModel</code>.
     */
    public FileAttachment getTransferInfo() {
        return transferInfo;
    }

    /**
     * Sets the transfer information associated with this <code>TransferModel</code>.
     *
     * @param transferInfo new transfer information for the <code>TransferModel</code>.
     */
    public void setTransferInfo(final FileAttachment transferInfo) {
        this.transferInfo = transferInfo;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName2(final String fileName) {
        this.fileName = fileName;
    }

    @Override
    public boolean isFlagged() {
        return entry.isOffline();
    }

    @Override
    public long getTimestamp() {
        return entry.getTimestamp();
    }

    @Override
    public short getStatus() {
        return entry.getPriority();
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(final boolean complete) {
        this.complete = complete;
    }

    /**
     * len is the stored format version. Fields are read in the order writeFields writes them, plus
     * extra fields that only older formats carry.
     */
    @Override
    protected void readFields(final DataInputStream dis, final short len) throws IOException {
        entry = new Message();
        entry.readFields(dis);
        transferInfo = new FileAttachment(dis);
        // Formats below 5022 carry an extra boolean that is read and discarded.
        if (len < 5022) {
            dis.readBoolean();
        }
        state = dis.readInt();
        /* A stored state of 0 is read back as 3. */
        if (state == 0) {
            state = 3;
        }
        // An empty string is read back as a null fileName, matching how writeFields stores null.
        final String safetyNet = dis.readUTF();

        fileName = safetyNet.equals("") ? null : safetyNet;
        // The trailer depends on len. 4000 has none and complete stays false, 4500 has an int that
        // is discarded, and 5023 or more holds complete.
        if (len >= 4119) {
            if (len < 5023) {
                dis.readInt();
            }
            else {
                complete = dis.readBoolean();
            }
        }
    }

    @Override
    public void writeFields(final DataOutputStream dos) throws IOException {
        super.writeFields(dos);
        entry.writeFields(dos);
        transferInfo.writeTo(dos);
        dos.writeInt(state);
        /* Ensure we don't save null into the database. */
        dos.writeUTF((fileName == null) ? "" : fileName);
        // complete is written last, so the data is read back through the 5023-or-later branch.
        dos.writeBoolean(complete);
    }

    @Override
    public Message getEntry() {
        return entry;
    }

    public void setEntry(final Message entry) {
        this.entry = entry;
    }

    /**
     * Equal when both entries have the same non-empty id. A model whose entry id is empty equals
     * nothing, not even itself.
     */
    @Override
    public boolean equals(final Object obj) {
        boolean result = false;

        if (obj instanceof FileTransferModel) {
            final String key = entry.getId();

            if (!StringUtils.isEmpty(key)) {
                final FileTransferModel ii = (FileTransferModel) obj;

                result = ii.getEntry().getId().equals(key);
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        return entry.hashCode();
    }

    @Override
    public String getText() {
        return transferInfo.fileUri.toString();
    }

    @Override
    public FileTransferView createView() {
        return new FileTransferRecord(this);
    }


    @Override
    public boolean isEditable() {
        return true;
    }
}
