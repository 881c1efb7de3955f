package unnamed;

/**
 * A BTree key with the record id stored under it.
 */
public class KeyValue {
	public final byte[] key;
	public final Long value;

	public KeyValue(byte[] key, Long value) {
		this.key = key;
		this.value = value;
	}
}
