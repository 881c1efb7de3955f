package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import util.StringUtils;

/**
 * Stored chat item wrapping a Message. The no-argument constructor leaves entry null until
 * readFields runs.
 */
public class ChatMessageModel extends StoredRecord implements ChatItem {
  /**
   * The message associated with this <code>ChatMessageModel</code>.
   */
  protected Message entry;

  /**
   * Creates a new <code>ChatMessageModel</code> object.
   *
   * @param in the message associated with this <code>MessageItem</code>.
   */
  public ChatMessageModel( final Message in) {
    if (in == null) {
      throw new NullPointerException("ChatMessageModel::ctor - entry");
    }
    entry = in;
  }

  /**
   * Constructs a new ChatMessageModel object without an entry.
   */
  public ChatMessageModel() {
  }

  /**
   {@inheritDoc}
   */
  @Override
  public FileTransferView createView() {
    return new MessageDraft(this);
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

  @Override
  public Message getEntry() {
    return entry;
  }

  @Override
  public void writeFields( final DataOutputStream dos) throws IOException {
    super.writeFields(dos);
    entry.writeFields(dos);
  }

  /**
   * Gets the hashcode of this object.
   *
   * @return An int representing the hashcode of this object.
   */
  @Override
  public int hashCode() {
    return entry.hashCode();
  }

  /**
   * Indicates whether or not some other object is equal to this one. Returns <code>true</code> if
   * the <code>obj</code> value is also a <code>ChatMessageModel</code> with the same entry id.
   *
   * @param obj Object to compare to.
   * @return whether the objects are equal.
   */
  @Override
  public boolean equals( final Object obj) {
    boolean result = false;

    if (obj instanceof ChatMessageModel) {
      final ChatMessageModel other = (ChatMessageModel) obj;
      final String id = entry.getId();
      if (!StringUtils.isEmpty(id)) {
        result = id.equals(other.entry.getId());
      }
    }
    return result;
  }

  /**
   * Reads the fields of the <code>ChatMessageModel</code> from the data input stream.
   *
   * @param dis The data input stream to read from.
   * @param len The version of the input data format.
   */
  @Override
  protected void readFields( final DataInputStream dis, final short len) throws IOException {
    entry = new Message();
    entry.readFields(dis);

    // Formats below 5022 carry an extra boolean that is skipped. writeFields never writes it.
    if (len < 5022) {
      dis.readBoolean();
    }
  }

  @Override
  public String getText() {
    final String text = entry.getFrom();
    // A null sender gives the empty string; otherwise the value is trimmed.
    return (text == null) ? "" : text.trim();
  }

  @Override
  public boolean isEditable() {
    return false;
  }
}
