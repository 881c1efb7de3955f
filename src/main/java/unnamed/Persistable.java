package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An object ObjectSerializer stores by class name: it writes its own fields and reads them back
 * into a new instance made through its no-argument constructor.
 */
public interface Persistable {
    void writeFields(DataOutputStream out) throws IOException;

    void readFields(DataInputStream in) throws IOException;
}
