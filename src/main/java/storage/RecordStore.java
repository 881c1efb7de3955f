package storage;

import closing.OutputStream2;
import closing.RecordStoreException;
import closing.RecordStoreFactory;
import closing.ResourceCloser;
import unnamed.BTreeNode;
import unnamed.NodeStore;
import util.ByteUtil;

/**
 * Keeps the nodes of a BTree in one named record store: record 1 holds the root node's record
 * id, every other record one node. The record store is created when first used and opened for
 * each operation, or kept open from open() to the matching close(). Record store failures
 * surface as RuntimeException, since the BTree does not handle them.
 */
public class RecordStore implements NodeStore {
	/** Minimum degree of the nodes: a node holds at most 2 * ORDER - 1 keys. */
	private static final int ORDER = 8;
	private static final int ROOT_RECORD = 1;

	private final RecordStoreFactory factory;
	private final String name;
	private OutputStream2 store;
	/** Opens not yet matched by a close, including those of operations in progress. */
	private int openCount;

	public RecordStore(RecordStoreFactory factory, String name) {
		this.factory = factory;
		this.name = name;
	}

	/**
	 * Deletes every record store whose name starts with the prefix, so an index named
	 * prefix + "idx" goes too.
	 */
	public static void delete(RecordStoreFactory factory, String prefix) {
		ResourceCloser.deleteByPrefix(factory, prefix);
	}

	/**
	 * Keeps the record store open until the matching close().
	 */
	public synchronized void open() {
		openCount++;
	}

	public synchronized void close() throws RecordStoreException {
		if (openCount > 0 && --openCount == 0 && store != null) {
			OutputStream2 s = store;
			store = null;
			s.close();
		}
	}

	/**
	 * Opens the record store for one operation, which ends with close().
	 */
	private OutputStream2 acquire() throws RecordStoreException {
		if (store == null) {
			store = factory.open(name, true);
		}
		openCount++;
		return store;
	}

	@Override
	public synchronized BTreeNode getRoot(boolean create) {
		try {
			OutputStream2 s = acquire();
			try {
				if (s.getNextRecordId() == ROOT_RECORD) {
					if (!create) {
						return null;
					}
					s.addRecord(new byte[8], 0, 8);
					BTreeNode root = createNode();
					setRoot(root);
					return root;
				}
				return loadNode(ByteUtil.readLong(s.getRecord(ROOT_RECORD), 0));
			} finally {
				close();
			}
		} catch (RecordStoreException e) {
			throw new RuntimeException(e.toString());
		}
	}

	@Override
	public synchronized void setRoot(BTreeNode root) {
		byte[] data = new byte[8];
		ByteUtil.writeLong(root.getRecordId().longValue(), data, 0);
		try {
			OutputStream2 s = acquire();
			try {
				s.setRecord(ROOT_RECORD, data, 0, data.length);
			} finally {
				close();
			}
		} catch (RecordStoreException e) {
			throw new RuntimeException(e.toString());
		}
	}

	@Override
	public synchronized BTreeNode loadNode(long recordId) {
		try {
			OutputStream2 s = acquire();
			try {
				return new BTreeNode(this, Long.valueOf(recordId), ORDER, s.getRecord((int) recordId));
			} finally {
				close();
			}
		} catch (RecordStoreException e) {
			throw new RuntimeException(e.toString());
		}
	}

	@Override
	public synchronized BTreeNode createNode() {
		try {
			OutputStream2 s = acquire();
			try {
				BTreeNode node = new BTreeNode(this, Long.valueOf(s.addRecord(new byte[0], 0, 0)), ORDER);
				saveNode(node);
				return node;
			} finally {
				close();
			}
		} catch (RecordStoreException e) {
			throw new RuntimeException(e.toString());
		}
	}

	/**
	 * Overwrites the node's record in place, so the node never moves.
	 */
	@Override
	public synchronized void saveNode(BTreeNode node) {
		byte[] data = node.getData();
		try {
			OutputStream2 s = acquire();
			try {
				s.setRecord(node.getRecordId().intValue(), data, 0, data.length);
			} finally {
				close();
			}
		} catch (RecordStoreException e) {
			throw new RuntimeException(e.toString());
		}
	}

	@Override
	public synchronized void deleteNode(Long recordId) {
		try {
			OutputStream2 s = acquire();
			try {
				s.deleteRecord(recordId.intValue());
			} finally {
				close();
			}
		} catch (RecordStoreException e) {
			throw new RuntimeException(e.toString());
		}
	}
}
