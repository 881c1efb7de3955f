/*
 * Presents a node store as a B-tree mapping byte-array keys to Long values, with the root node
 * held in currentNode. Lookups descend from that root, loading each referenced child from the
 * store. Inserts split a full root before delegating to it, and removals re-read the root
 * afterward.
 */
package unnamed;

public class BTree {
	private NodeStore store;
	private BTreeNode currentNode;
	
	public BTree(NodeStore store) {
		if(store == null) {
			throw new NullPointerException("BTree::ctor - store");
		}
		
		this.store = store;
		currentNode = store.getRoot(true);
	}
	
	public Long find(byte[] key) {
		return findInNode(currentNode, key);
	}
	
	/**
	 * Recurses one level for each child reference until a node returns a value that is not a
	 * reference, and returns that value as is.
	 */
	private Long findInNode(BTreeNode node, byte[] key) {
		Long retval = node.find(key);
		if(BTreeNode.isChildRef(retval)) {
			return findInNode(store.loadNode(retval.longValue()), key);
		} else {
			return retval;
		}
	}
	
	public void insert(byte[] key, Long recordId) {
		insertRange(key, 0, key.length, recordId);
	}
	
	public void insertRange(byte[] key, int offset, int length, Long recordId) {
		// The slice is copied into a new array, so the tree never holds the caller's array; a
		// range outside key throws from arraycopy.
		byte[] properKey = new byte[length];
		System.arraycopy(key, offset, properKey, 0, properKey.length);
		
		// a full root is split under a new root node
		if(currentNode.isFull()) {
			BTreeNode oldRoot = currentNode;
			currentNode = store.createNode();
			currentNode.setLeaf(false);
			currentNode.setLeftChild(oldRoot.getRecordId());
			oldRoot.splitChild(currentNode);
			store.setRoot(currentNode);
		}
		
		currentNode.insert(properKey, recordId);
	}
	
	public void remove(byte[] key) {
		currentNode.remove(key);
		// After removal the root is read back from the store rather than keeping the old
		// reference.
		currentNode = store.getRoot(false);
	}
	
	public void scanAll(KeyVisitor visitor) {
		currentNode.visitAll(visitor);
	}
	
	public void scanFrom(byte[] start, KeyVisitor visitor) {
		currentNode.visitRange(start, visitor);
	}
}
