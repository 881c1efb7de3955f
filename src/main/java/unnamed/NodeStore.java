package unnamed;

/**
 * Persists the nodes of a BTree, one record per node, and remembers which node is the root.
 */
public interface NodeStore {
	/**
	 * @param create makes an empty root when the store has none.
	 * @return the root node, or null if there is none and create is false.
	 */
	BTreeNode getRoot(boolean create);

	void setRoot(BTreeNode root);

	BTreeNode loadNode(long recordId);

	/**
	 * @return a new empty leaf with a record id of its own.
	 */
	BTreeNode createNode();

	/**
	 * @throws NodeWriteException if the node had to move to another record.
	 */
	void saveNode(BTreeNode node) throws NodeWriteException;

	void deleteNode(Long recordId);
}
