package closing;

/**
 * Walks the record ids a store held when the enumerator was made, in ascending order (the J2ME
 * RecordEnumeration, without filter, comparator or updates).
 */
public class RecordEnumerator {
	private final OutputStream2 store;
	private int[] ids;
	private int next;

	RecordEnumerator(final OutputStream2 store, final int[] ids) {
		this.store = store;
		this.ids = ids;
	}

	public boolean hasNextElement() {
		return next < ids.length;
	}

	/**
	 * @throws InvalidRecordIdException when no id is left.
	 */
	public int nextRecordId() throws RecordStoreException {
		if (!hasNextElement()) {
			throw new InvalidRecordIdException("no more records");
		}
		return ids[next++];
	}

	/**
	 * @return the bytes of the next record.
	 */
	public byte[] nextRecord() throws RecordStoreException {
		return store.getRecord(nextRecordId());
	}

	/**
	 * Releases the ids; the enumerator is empty afterwards.
	 */
	public void destroy() {
		ids = new int[0];
		next = 0;
	}
}
