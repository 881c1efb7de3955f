/*
 * Pairs an int type tag with an arbitrary payload object; with no setters, both keep the values
 * given to the constructor.
 */
package unnamed;

public class TypedPayload {
    private int type;
    private Object payload;

    public TypedPayload(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    public int getType() {
        return this.type;
    }

    public Object getPayload() {
        return this.payload;
    }
}
