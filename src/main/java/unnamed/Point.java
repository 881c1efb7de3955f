package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A point picked on the picture lock's image, in the image view's coordinates.
 */
public class Point implements Persistable {
    public float x;
    public float y;

    public Point() {
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void writeFields(DataOutputStream out) throws IOException {
        out.writeFloat(x);
        out.writeFloat(y);
    }

    public void readFields(DataInputStream in) throws IOException {
        x = in.readFloat();
        y = in.readFloat();
    }
}
