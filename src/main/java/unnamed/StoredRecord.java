package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A persistable record that writes the format version ahead of its fields, so a newer build can
 * read what an older one stored: subclasses read their fields knowing that version.
 */
public abstract class StoredRecord implements Persistable {
    /** The format every record is written in now. */
    public static final short CURRENT_VERSION = 6213;

    private short version = CURRENT_VERSION;

    public StoredRecord() {
    }

    public void writeFields(DataOutputStream out) throws IOException {
        out.writeShort(CURRENT_VERSION);
    }

    public final void readFields(DataInputStream in) throws IOException {
        this.version = in.readShort();
        readFields(in, this.version);
    }

    protected abstract void readFields(DataInputStream in, short version) throws IOException;

    /** The format version this record was read in, or the current one for a new record. */
    public short n() {
        return version;
    }

    public short getCurrentVersion() {
        return CURRENT_VERSION;
    }
}
