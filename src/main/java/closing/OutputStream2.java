package closing;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * An open record store (the J2ME RecordStore handle), got from RecordStoreFactory#open. Records
 * are byte arrays under ids handed out from 1 upwards and never reused. Every record is a file
 * in the store's directory, so records keep their ids and bytes across closing and reopening.
 * All methods throw j_2 once the handle has been closed as often as it was opened.
 */
public class OutputStream2 {
	/** Format of the store files, checked by ContactRepository. */
	private static final int VERSION = 2;

	private final RecordStoreFactory factory;
	final String name;
	private final File directory;
	private int nextId;
	/** Opens not yet matched by a close; guarded by the factory. */
	int openCount;

	OutputStream2(final RecordStoreFactory factory, final String name, final File directory) throws RecordStoreException {
		this.factory = factory;
		this.name = name;
		this.directory = directory;
		try {
			final DataInputStream in = new DataInputStream(new FileInputStream(new File(directory, RecordStoreFactory.NEXT_ID_FILE)));
			try {
				nextId = in.readInt();
			} finally {
				in.close();
			}
		} catch (final IOException e) {
			throw new RecordStoreException(e.toString());
		}
	}

	/**
	 * Adds a record.
	 * @return the new record's id.
	 */
	public int addRecord(final byte[] data, final int offset, final int length) throws RecordStoreException {
		synchronized (factory) {
			checkOpen();
			final int id = nextId;
			RecordStoreFactory.writeNextId(directory, id + 1);
			nextId = id + 1;
			write(new File(directory, Integer.toString(id)), data, offset, length);
			return id;
		}
	}

	/**
	 * Replaces the bytes of an existing record.
	 */
	public void setRecord(final int id, final byte[] data, final int offset, final int length) throws RecordStoreException {
		synchronized (factory) {
			write(recordFile(id), data, offset, length);
		}
	}

	/**
	 * @return a copy of the record's bytes.
	 */
	public byte[] getRecord(final int id) throws RecordStoreException {
		synchronized (factory) {
			final File file = recordFile(id);
			final byte[] data = new byte[(int) file.length()];
			try {
				final DataInputStream in = new DataInputStream(new FileInputStream(file));
				try {
					in.readFully(data);
				} finally {
					in.close();
				}
			} catch (final IOException e) {
				throw new RecordStoreException(e.toString());
			}
			return data;
		}
	}

	/**
	 * Copies the record's bytes into buffer at offset (J2ME getRecord(int, byte[], int)).
	 * @return the record's length.
	 */
	public int readInto(final int id, final byte[] buffer, final int offset) throws RecordStoreException {
		final byte[] data = getRecord(id);
		System.arraycopy(data, 0, buffer, offset, data.length);
		return data.length;
	}

	public void deleteRecord(final int id) throws RecordStoreException {
		synchronized (factory) {
			recordFile(id).delete();
		}
	}

	public int getNumRecords() throws RecordStoreException {
		synchronized (factory) {
			return recordIds().length;
		}
	}

	/**
	 * @return the id the next added record gets.
	 */
	public int getNextRecordId() throws RecordStoreException {
		synchronized (factory) {
			checkOpen();
			return nextId;
		}
	}

	/**
	 * Enumerates the ids present now, in ascending order. Filter and comparator are not
	 * supported: callers pass null, and false for keepUpdated.
	 */
	public RecordEnumerator enumerateRecords(final Object filter, final Object comparator, final boolean keepUpdated) throws RecordStoreException {
		synchronized (factory) {
			return new RecordEnumerator(this, recordIds());
		}
	}

	/**
	 * @return the format version of the store.
	 */
	public int version() throws RecordStoreException {
		synchronized (factory) {
			checkOpen();
			return VERSION;
		}
	}

	/**
	 * Matches one open. The last close releases the handle; a further close throws j_2.
	 */
	public void close() throws RecordStoreException {
		synchronized (factory) {
			checkOpen();
			if (--openCount == 0) {
				factory.closed(this);
			}
		}
	}

	private void checkOpen() throws j_2 {
		if (openCount == 0) {
			throw new j_2("record store " + name + " is not open");
		}
	}

	/**
	 * @throws InvalidRecordIdException if the store holds no record with this id.
	 */
	private File recordFile(final int id) throws RecordStoreException {
		checkOpen();
		final File file = new File(directory, Integer.toString(id));
		if (!file.isFile()) {
			throw new InvalidRecordIdException("no record " + id + " in " + name);
		}
		return file;
	}

	private int[] recordIds() throws j_2 {
		checkOpen();
		final String[] files = directory.list();
		int[] ids = new int[files.length];
		int count = 0;
		for (int i = 0; i < files.length; i++) {
			if (!files[i].equals(RecordStoreFactory.NEXT_ID_FILE)) {
				ids[count++] = Integer.parseInt(files[i]);
			}
		}
		ids = Arrays.copyOf(ids, count);
		Arrays.sort(ids);
		return ids;
	}

	private static void write(final File file, final byte[] data, final int offset, final int length) throws RecordStoreException {
		try {
			final FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data, offset, length);
			} finally {
				out.close();
			}
		} catch (final IOException e) {
			throw new RecordStoreException(e.toString());
		}
	}
}
