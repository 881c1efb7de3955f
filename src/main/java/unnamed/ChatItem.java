/*
 * Common read-only view of a stored chat entry, implemented by message and file-transfer records.
 */
package unnamed;

public interface ChatItem extends Persistable {

  Message getEntry();

  String getText();

  boolean isFlagged();

  FileTransferView createView();

  long getTimestamp();


  boolean isEditable();

  short getStatus();
}
