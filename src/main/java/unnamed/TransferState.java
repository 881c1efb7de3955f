/*
 * Contract for a transfer's state: type, done flag, byte offset, guid and a retry count.
 */
package unnamed;

public interface TransferState {
    void clear();

    int getRetries();

    int getType();

    void setType(int type);

    boolean isDone();

    void setDone(boolean done);

    long getOffset();

    void setOffset(long offset);

    String getGuid();

    void setGuid(String guid);
}
