package closing;

/**
 * Deletes record stores and/or provider streams. 
 */
public class ResourceCloser {
	/**
	 * Closes the provided stream ignoring any errors.
	 * @param stream is closed.
	 */
	public static void closeQuietly(final OutputStream2 stream) {
		// A null stream is skipped; RecordStoreException from close is swallowed, other exceptions
		// still propagate.
		if (stream != null) {
			try {
				stream.close();
			} catch (final RecordStoreException tse) {
				// ignored 
			}
		}
	}
	
	/**
	 * Deletes record stores whose names start with the prefix. 
	 * @param storeNames are iterated to find all needed names to be deleted. 
	 * @param prefix is used to identify record store names for deletion.
	 */
	public static void deleteByPrefix(final RecordStoreFactory storeNames, final String prefix) {
		final String[] names = storeNames.list();
		// A null list from the factory is treated as empty.
		for (int i = 0; i < (names==null?0:names.length); i++) {
			// Case-sensitive match; an empty prefix selects every name.
			if (names[i].startsWith(prefix)) {
				deleteEntry(storeNames,names[i]);
			}
		}
	}
	
	/**
	 * Deletes a store by a name. This method expects a store to be finite.
	 * @param storeNames is a RecordStoreFactory implementation to delete a store with
	 * @param name is an argument of RecordStoreFactory#open(String, boolean) to get a provider.
	 */
	public static void deleteEntry(final RecordStoreFactory storeNames, final String name) {
		OutputStream2 store = null;
		try {
			// If the store cannot be opened, nothing is deleted.
			store = storeNames.open(name,false);
		} catch (final RecordStoreException e) {
			return; // no store to close
		}
		// repeat until the store signals its end with an exception
		try {
			// delete is reached only after close throws RecordStoreException.
			while (true) {
				store.close();
			}
		} catch (final RecordStoreException e) {
			// fall through 
		}
		try {
			// A failed delete is ignored, so callers cannot tell whether the store is gone.
			storeNames.delete(name);
		} catch (final RecordStoreException e) {
			// ignored
		}
	}
}
