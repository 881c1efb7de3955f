/*
 * Wraps a byte array as a hash key whose hash is computed once in the constructor and whose
 * equality compares array contents byte by byte.
 */
package unnamed;

class ByteArrayKey {
	/**
	 * The array is stored as given, so changing its contents afterwards leaves the cached hash out
	 * of step with equals.
	 */
	public final byte[] bytes;
	private final int hash;

	public ByteArrayKey(byte[] bytes) {
		this.bytes = bytes;

		// FNV-1a over the bytes, followed by a final bit mix
		int hash = 0x811c9dc5;
		for (int i=0;i<bytes.length;i++) {
			hash = (hash ^ bytes[i]) * 0x01000193;
		}

		// Extra shift-and-add and shift-xor steps spread the bits of the FNV result before it is
		// cached.
		hash = (hash << 13) + hash;
		hash = hash ^ (hash >> 7);
		hash = hash + (hash << 3);
		hash = hash ^ (hash >> 17);
		hash = hash + (hash << 5);			
		this.hash = hash;
	}

	@Override
	public int hashCode() {
		return hash;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof ByteArrayKey) {
			byte[] b = ((ByteArrayKey)o).bytes;
			if (bytes.length != b.length) {
                return false;
            }

			for (int i=0;i<bytes.length;i++) {
				if (bytes[i] != b[i]) {
                    return false;
                }
			}
			return true;
		} else {
			return false;
		}
	}
}
