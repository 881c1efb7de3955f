package unnamed;

import closing.OutputStream2;
import closing.RecordEnumerator;
import closing.RecordStoreException;
import closing.RecordStoreFactory;
import closing.ResourceCloser;
import storage.RecordStore;
import xmpp.stream.Jid;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Stores contacts on a record-oriented data store.
 */
public class RmsContactStore {
	/**
	 * Every record is written at exactly this size and padded with zeros. A contact list that
	 * serializes larger than this cannot go in one record.
	 */
	private static final int CONTACT_RECORD_SIZE = 4096;

	BTree index;
	private RecordStore indexStore;
	private OutputStream2 dataStore;

	private boolean inTransaction = false;
	/**
	 * During a transaction this holds the contacts of the record at firstRecord in memory. They
	 * reach the data store only on commit.
	 */
	private Vector pendingRecords = null; // contact data are stored in Vectors

	// Buffer for writing
	private final byte[] zeros = new byte[CONTACT_RECORD_SIZE];
	/**
	 * Shared scratch buffer for record reads and writes. It is only used from synchronized
	 * methods, so calls never overlap on it.
	 */
	private final byte[] recordBuffer = new byte[CONTACT_RECORD_SIZE];
	private final RecordStoreFactory storeManager;				

	private int accountId;

	/**
	 * Id of the record that new contacts are appended to. It is -1 until the first contact has
	 * been saved.
	 */
	int firstRecord;

	public RmsContactStore(RecordStoreFactory recordStoreFactory, Account account) {
		storeManager = recordStoreFactory;
		accountId = account.getAccountId();
		firstRecord = -1;
	}

	/**
	 * Ensures that the BTree index is initialized
	 */
	private void initializeIndex() {
		// The index is rebuilt from the data records once per instance, the first time any method
		// needs it.
		if (indexStore == null) {
			try {
				if (dataStore == null) {
					dataStore = storeManager.open(
							"Contacts" + accountId + "dat", true);
				}
				// Recreate the index store
				ResourceCloser.deleteByPrefix(storeManager, "Contacts" + accountId + "idx");
				indexStore = new RecordStore(storeManager, "Contacts" + accountId + "idx"); 
							
				index = new BTree(indexStore);
				// Walk through all contacts and build index
				try {
					indexStore.open();
					enumerateContacts(new ContactIndexBuilder(this));
				} finally {

					indexStore.close();
				}
			} catch (RecordStoreException rse) {
				Log2.error("RMSContactStore::initializeIndex", rse);
			}
		}
	}

	/**
	 * Start transaction mode. Nested transactions are not possible
	 */
	public synchronized void beginTransaction() {

		if (!inTransaction) {
			initializeIndex();
			// The index store stays open for the rest of the transaction.
			indexStore.open();
			inTransaction = true;
		}
	}

	/**
	 * End transaction mode
	 */
	public synchronized void commitTransaction() {

		if (inTransaction) {
			// Cleared before writing, so writeRecord sends the pending contacts to the data store
			// instead of back into pendingRecords.
			inTransaction = false;

			try {
				try {
					// Commit pending records
					if (pendingRecords != null) {
						writeRecord(dataStore, firstRecord, pendingRecords);
					}
				} finally {
					indexStore.close();
				}
			} catch (RecordStoreException rse) {
				Log2.error("RMSContactStore::commitTransaction", rse);
			} catch (IOException ioe) {
				Log2.error("RMSContactStore::commitTransaction", ioe);
			} finally {
				// Pending contacts are discarded even when the write fails. The failure is
				// only logged.
				pendingRecords = null;
			}
		}
	}

	/**
	 * Load a specific contact
	 * 
	 * @param jid
	 *            the contact's jid
	 * 
	 * @return the contact, or null if not found
	 */
	public synchronized Contact load(Jid jid) {

		try {
			initializeIndex();
			// The index maps the UTF-8 bytes of a bare JID to the id of the record holding that
			// contact.
			Long id = index.find(jid.getBareJid().getBytes("utf-8"));
			if (id != null) {
				Vector contacts = readRecord(dataStore, id.intValue());
				for (Enumeration e = contacts.elements(); e.hasMoreElements();) {
					Contact c = (Contact) e.nextElement();
					// A record holds several contacts, so the one with the same bare JID is picked
					// out.
					if(c.getJid().getBareJid().equals(jid.getBareJid()))
						return c;
				}
			}
		} catch (Exception e1) {
			Log2.error("RMSContactStore::load", e1);
		}

		// Returns null both when the contact is missing and when any error was logged.
		return null;
	}

	/**
	 * Saves the contact
	 * 
	 * @param contact
	 *            the contact
	 */
	public synchronized void save(Contact contact) {

		try {
			initializeIndex();

			byte[] jid = contact.getJid().getBareJid().getBytes("utf-8");

			Long id = index.find(jid);
			if (id != null) {
				// Get the contacts of the record
				Vector contacts = readRecord(dataStore, id.intValue());

				// An entry equal to the contact is removed before adding, so it is replaced rather
				// than duplicated.
				contacts.removeElement(contact);
				contacts.addElement(contact);
				// Save the contacts
				try {
					writeRecord(dataStore, id.intValue(), contacts);
				} catch (ArrayIndexOutOfBoundsException ex) {
					// It does not fit in a single record if we arrive here,
					// so we remove the contact and save it again from scratch
					this.delete(contact);
					// After delete there is no index entry, so this call takes the new-contact
					// branch and may start a fresh record.
					this.save(contact);
				}
			} else {
				// The very first contact creates the record that becomes firstRecord.
				if (this.firstRecord == -1) {
					Vector vct = new Vector();
					vct.addElement(contact);
					firstRecord = appendRecord(dataStore, vct);
				} else {
					// First load the contacts of the current record
					Vector contacts = readRecord(dataStore, firstRecord);

					contacts.addElement(contact);

					// Save the contacts
					try {
						// Inside a transaction this only updates pendingRecords. The size check
						// still runs first, so an overflow is caught below.
						writeRecord(dataStore, firstRecord, contacts);
					} catch (ArrayIndexOutOfBoundsException ex) {
						// The current record is full, so the contact starts a new record, which
						// becomes firstRecord.
						Vector vct = new Vector();
						vct.addElement(contact);
						// Kept so the old first record's pending contacts can still be flushed to
						// it.
						int f = firstRecord;

						firstRecord = appendRecord(dataStore, vct);
						// Commit pendingUpdate, if any
						if (inTransaction && pendingRecords != null) {
							// Runs after firstRecord has moved, so writeRecord stores these
							// contacts in the data store instead of buffering them again.
							writeRecord(dataStore, f, pendingRecords);
							pendingRecords = null;
						}
					}
				}

				// New contacts are always indexed under firstRecord, which by now is the record
				// they were written to.
				index.insert(jid, new Long(this.firstRecord));
			}
		} catch (Exception e1) {
			Log2.error("RMSContactStore::save", e1);
		}
	}

	private Vector readRecord(OutputStream2 store, int recordId) throws RecordStoreException, IOException {
		Vector v;
		// If a transaction is in progress and this is
		// the contacts record, first check if the record
		// is in the pending update area
		if (inTransaction && pendingRecords != null && firstRecord == recordId) {
			// Copy the pendingRecords
			v = cloneVector(pendingRecords);
		} else {
			int size = store.readInto(recordId, recordBuffer, 0);
			v = (Vector) ObjectSerializer
					.readObject(new DataInputStream(new ByteArrayInputStream(recordBuffer, 0, size)));
		}
		return v;
	}

	private void writeRecord(OutputStream2 store, int recordId, Vector v)
			throws RecordStoreException, IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectSerializer.writeObject(v, new DataOutputStream(baos));
		// The size is checked before any write or pending update. The
		// ArrayIndexOutOfBoundsException is what save catches to split contacts across records.
		if (baos.size() > CONTACT_RECORD_SIZE)
			throw new ArrayIndexOutOfBoundsException();
		/*
		 * If a transaction is in progress and this is the first record (containing contacts), we update the
		 * pendingRecords area instead of writing to the datastore
		 */
		if (inTransaction && recordId == firstRecord) {
			// Stored as a copy, so later changes to the caller's vector do not alter the pending
			// contacts.
			pendingRecords = cloneVector(v);
		} else {
			//
			// Copy the byte array to the record buffer and make sure that
			// gaps are cleared.
			//
			System.arraycopy(baos.toByteArray(), 0, recordBuffer, 0, baos.size());
			System.arraycopy(zeros, 0, recordBuffer, baos.size(), CONTACT_RECORD_SIZE - baos.size());
			store.setRecord(recordId, recordBuffer, 0, CONTACT_RECORD_SIZE);
		}

	}

	private Vector cloneVector(Vector v) {
		// Shallow copy: the list is new, but the Contact objects are shared.
		Vector cloned = new Vector(v.size());
		for (Enumeration e = v.elements(); e.hasMoreElements();) {
			cloned.addElement(e.nextElement());
		}

		return cloned;
	}

	private int appendRecord(OutputStream2 store, Vector v) throws RecordStoreException, IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectSerializer.writeObject(v, new DataOutputStream(baos));
		// Same limit as writeRecord. A single contact larger than this cannot be stored at all.
		if (baos.size() > CONTACT_RECORD_SIZE)
			throw new ArrayIndexOutOfBoundsException();

		//
		// Copy the byte array to the record buffer and make sure that
		// gaps are cleared.
		//
		System.arraycopy(baos.toByteArray(), 0, recordBuffer, 0, baos.size());
		System.arraycopy(zeros, 0, recordBuffer, baos.size(), CONTACT_RECORD_SIZE - baos.size());

		// Returns the id assigned to the new record.
		return store.addRecord(recordBuffer, 0, CONTACT_RECORD_SIZE);
	}

	/**
	 * Deletes a contact.
	 * 
	 * @param contact
	 *            the contact to delete
	 * @return true if deleted, false otherwise
	 */
	public synchronized boolean delete(Contact contact) {
		// Stays true if an exception is logged. Only a missing index entry returns false.
		boolean deleted = true;

		try {
			initializeIndex();
			byte[] jid = contact.getJid().getBareJid().getBytes("utf-8");
			Long id = index.find(jid);
			if (id == null) {
				// This jid does not exist, nothing to delete
				deleted = false;
			} else {
				// Removes the record key from the index
				index.remove(jid);

				// Now remove the contact from its record
				Vector contacts = readRecord(dataStore, id.intValue());
				contacts.removeElement(contact);

				// The first record is kept even when it is empty, because new contacts are still
				// appended to it.
				if (contacts.size() == 0 && id.intValue() != firstRecord) {
					dataStore.deleteRecord(id.intValue());
				} else {
					writeRecord(dataStore, id.intValue(), contacts);
				}
			}
		} catch (Exception e1) {
			Log2.error("RMSContactStore::delete", e1);

		}

		return deleted;
	}

	public synchronized void destroy() {
	}

	/**
	 * Enumerates all the contacts in the store, passing each record id and contact to the callback
	 * 
	 * @param callback
	 *            receives the record id and the contact
	 */
	public synchronized void enumerateContacts(ContactVisitor callback) {
		RecordEnumerator recordIter = null;
		System.currentTimeMillis();

		long count = 0;
		try {
			if (dataStore == null) {
				dataStore = storeManager.open("Contacts" + accountId
						+ "dat", true);
			}

			// Walks all records with no filter and no ordering.
			recordIter = dataStore.enumerateRecords(null, null, false);
			byte[] buffer = new byte[CONTACT_RECORD_SIZE];
			while (recordIter.hasNextElement()) {

				Long recordId = new Long(recordIter.nextRecordId());

				int size = dataStore.readInto(recordId.intValue(), buffer, 0);
				// Records that read back empty are skipped.
				if (size <= 0)
					continue;
				Vector vct = (Vector) ObjectSerializer.readObject(new DataInputStream(new ByteArrayInputStream(
						buffer, 0, size)));
				// go through contacts
				for (Enumeration e2 = vct.elements(); e2.hasMoreElements();) {
					count++;
					callback.visit(recordId, (Contact) e2.nextElement());
				}
			}
		} catch (Exception e) {
			Log2.error("RMSContactStore::enumerateContacts", e);
		} finally {
			if (recordIter != null) {
				// The enumerator is released even when reading or the callback fails.
				recordIter.destroy();
			}
		}
	}
}
