package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A persistable list; each element is stored through ObjectSerializer.
 */
public class ContactList implements Persistable {
    private Vector items;

    public ContactList() {
        this(10);
    }

    public ContactList(int capacity) {
        items = new Vector(Math.max(capacity, 1));
    }

    public int size() {
        return items.size();
    }

    public Object get(int index) {
        return items.elementAt(index);
    }

    public void set(int index, Object item) {
        items.setElementAt(item, index);
    }

    public void addAll(Object[] more) {
        for (int i = 0; i < more.length; i++) {
            items.addElement(more[i]);
        }
    }

    public void addAll(ContactList more) {
        for (int i = 0; i < more.size(); i++) {
            items.addElement(more.get(i));
        }
    }

    public void writeFields(DataOutputStream out) throws IOException {
        out.writeInt(items.size());
        for (int i = 0; i < items.size(); i++) {
            ObjectSerializer.writeObject(items.elementAt(i), out);
        }
    }

    public void readFields(DataInputStream in) throws IOException {
        int count = in.readInt();
        items = new Vector(Math.max(count, 1));
        for (int i = 0; i < count; i++) {
            items.addElement(ObjectSerializer.readObject(in));
        }
    }
}
