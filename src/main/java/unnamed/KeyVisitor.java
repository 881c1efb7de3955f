package unnamed;

/**
 * Receives the keys of a BTree scan, in key order.
 */
public interface KeyVisitor {
	void visit(byte[] key);
}
