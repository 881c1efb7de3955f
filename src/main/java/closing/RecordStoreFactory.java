package closing;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Opens, lists and deletes the named record stores kept under one directory (the static
 * openRecordStore, listRecordStores and deleteRecordStore of J2ME). Each store is a
 * sub-directory named after the store, holding one file per record and the file "next" with
 * the id the next record gets. Opening a store that is already open returns the same handle and
 * counts the open; the handle is closed by as many close() calls.
 */
public class RecordStoreFactory {
	static final String NEXT_ID_FILE = "next";

	private final File directory;
	/** Open handles by store name. */
	private final Hashtable openStores = new Hashtable();

	/**
	 * @param directory holds the record stores; it is created with the first store.
	 */
	public RecordStoreFactory(final File directory) {
		this.directory = directory;
	}

	/**
	 * Opens the named store.
	 * @param name of the store.
	 * @param create makes a missing store empty instead of failing.
	 * @return the store's handle.
	 * @throws RecordStoreException if the store is missing and create is false, or it cannot be
	 * read or created.
	 */
	public synchronized OutputStream2 open(final String name, final boolean create) throws RecordStoreException {
		OutputStream2 store = (OutputStream2) openStores.get(name);
		if (store == null) {
			final File storeDir = new File(directory, name);
			if (!exists(storeDir)) {
				if (!create) {
					throw new RecordStoreException("no record store " + name);
				}
				storeDir.mkdirs();
				writeNextId(storeDir, 1);
			}
			store = new OutputStream2(this, name, storeDir);
			openStores.put(name, store);
		}
		store.openCount++;
		return store;
	}

	/**
	 * @return the names of all stores, an empty array when there are none.
	 */
	public synchronized String[] list() {
		final File[] files = directory.listFiles();
		final Vector names = new Vector();
		for (int i = 0; i < (files == null ? 0 : files.length); i++) {
			if (exists(files[i])) {
				names.addElement(files[i].getName());
			}
		}
		final String[] result = new String[names.size()];
		names.copyInto(result);
		return result;
	}

	/**
	 * Deletes the named store with all its records.
	 * @throws RecordStoreException if the store is open or missing.
	 */
	public synchronized void delete(final String name) throws RecordStoreException {
		if (openStores.containsKey(name)) {
			throw new RecordStoreException("record store " + name + " is open");
		}
		final File storeDir = new File(directory, name);
		if (!exists(storeDir)) {
			throw new RecordStoreException("no record store " + name);
		}
		final File[] files = storeDir.listFiles();
		for (int i = 0; i < files.length; i++) {
			files[i].delete();
		}
		if (!storeDir.delete()) {
			throw new RecordStoreException("cannot delete record store " + name);
		}
	}

	/** Called by a handle closed for the last time. */
	void closed(final OutputStream2 store) {
		openStores.remove(store.name);
	}

	private static boolean exists(final File storeDir) {
		return new File(storeDir, NEXT_ID_FILE).isFile();
	}

	static void writeNextId(final File storeDir, final int nextId) throws RecordStoreException {
		try {
			final DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(storeDir, NEXT_ID_FILE)));
			try {
				out.writeInt(nextId);
			} finally {
				out.close();
			}
		} catch (final IOException e) {
			throw new RecordStoreException(e.toString());
		}
	}
}
