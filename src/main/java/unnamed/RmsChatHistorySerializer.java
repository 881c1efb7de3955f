/*
 * Keeps each of one account's chat histories in its own record store, named by the key prefix plus
 * a numeric id. Record 1 is a header: chat id, unread count, EAX-encrypted session state, last
 * timestamp, id of the first page record and draft. Each later record is a CBC-encrypted page of
 * serialized chat items. Reading parses the header, then walks page records from the first page id
 * until an id is missing. A header without a usable security context makes readHeader reread the
 * pages unencrypted and write pages and header again in encrypted form; failures surface as
 * IOException, except during enumeration.
 */
package unnamed;

import closing.InvalidRecordIdException;
import closing.OutputStream2;
import closing.RecordEnumerator;
import closing.RecordStoreException;
import closing.RecordStoreFactory;
import closing.ResourceCloser;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;
import otr.CipherResult;
import otr.DataEncryptor;
import util.ByteUtil;
import xmpp.stream.Jid;

public class RmsChatHistorySerializer implements ChatHistorySerializer {
	
	private RecordStoreFactory recordStore;
	private DataEncryptor encryptor;
	/** String that prefixes the names of the record stores. */
    private final String keyPrefix;
    /**
     * After the constructor this is one more than the largest numeric suffix among this account's
     * stores, or 0 when there are none; for suffixes 3 and 7 it becomes 8.
     */
    private int nextIndex;
    
    public RmsChatHistorySerializer(RecordStoreFactory recordStore, DataEncryptor encryptor, int accountId) {
    	this.recordStore = recordStore;
    	this.encryptor = encryptor;
    	keyPrefix = "6bd9e528" + accountId;
    	nextIndex = -1;
    	String[] stores = this.recordStore.list();
    	for (int i = 0; i < stores.length; i++) {
    		if (stores[i].startsWith(keyPrefix)) {
    			// Integer.parseInt throws NumberFormatException if the text after the prefix is
    			// not a number.
    			nextIndex = Math.max(nextIndex, Integer.parseInt(stores[i].substring(keyPrefix.length())));
         }
      }
      ++nextIndex;
   }

	/**
	 * Field order must match readHeader, which reads the later fields only while bytes remain.
	 */
	private void writeHeader(OutputStream2 store, ChatHistory history) throws IOException, RecordStoreException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeUTF(history.getChatId());
		dos.writeInt(history.getUnreadCount());
		writeSecurityContext(history.getAccount(), dos);
		dos.writeLong(history.getLastTimestamp());
		dos.writeInt(history.getSelectedIndex());
		dos.writeUTF(history.getDraft());
		// A next record id above 1 means record 1 already exists and is overwritten; otherwise
		// addRecord creates it, so the header is expected to land at id 1.
		if (store.getNextRecordId() > 1)
			store.setRecord(1, baos.toByteArray(), 0, baos.size());
		else
			store.addRecord(baos.toByteArray(), 0, baos.size());
	}

	/**
	 * Deletes every record but the header; ids are collected first and deleted only after the
	 * enumerator is destroyed, so the store is not changed while being enumerated.
	 */
	private void deleteRecords(OutputStream2 store) throws RecordStoreException {
      RecordEnumerator e = null;
      Vector ids = new Vector();
      try {
         e = store.enumerateRecords(null, null, false);
         while (e.hasNextElement()) {
            int next = e.nextRecordId();
            if (next != 1) {
               ids.addElement(next);
            }
         }
      }
      finally {
         if (e != null) e.destroy();
      }
      for (Enumeration i = ids.elements(); i.hasMoreElements();) {
    	  int selectedIndex = ((Integer)i.nextElement()).intValue();
          store.deleteRecord(selectedIndex);
      }
   }

	
	/**
	 * Replaces all page records with the history's current items under the history lock, then sets
	 * the selected index to the lowest new page id, or -1 when no page was written.
	 */
	private void writePages(OutputStream2 store, ChatHistory history) throws IOException {
		try {
			byte[] buffer = new byte[4096];
			// Each page starts with a 2-byte item count, so item data begins at offset 2.
			int bytesInPage = 2;
			int itemsInPage = 0;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream oos = new DataOutputStream(baos);
			int selectedIndex = Integer.MAX_VALUE;
			synchronized(history.getLock()) {
				deleteRecords(store);
				// A page holds its item count followed by length-prefixed serialized items
				for (Iterator i = history.iterator(); i.hasNext();) {
					ChatItem item = (ChatItem)i.next();
					baos.reset();
					ObjectSerializer.writeObject(item, oos);
					
					// An item needs its 2-byte length plus its bytes, with 32 bytes kept spare; at
					// bytesInPage 104 a 3990-byte item gives 104+2+3990+32 = 4128 > 4096, so the
					// current page is flushed first.
					if (bytesInPage + 2 + baos.size() + 32 > buffer.length) {
			        	ByteUtil.writeShort((short)itemsInPage, buffer, 0);
			        	int idx = writeRecord(store, buffer);
			        	selectedIndex = Math.min(idx, selectedIndex);
			        	buffer = new byte[4096];
			        	bytesInPage = 2;
			        	itemsInPage = 0;
			        }

			        // Still too large on an empty page, e.g. a 4070-byte item gives 2+2+4070+32 =
			        // 4106; it is written alone with count 1 and a zero short at offset 2, the
			        // marker readPage checks.
			        if (bytesInPage + 2 + baos.size() + 32 > buffer.length) {
			            // An item too large for a page gets a record of its own
			            byte[] extraBuffer = new byte[baos.size() + 4];
			            ByteUtil.writeShort((short)1, extraBuffer, 0);
			            ByteUtil.writeShort((short)0, extraBuffer, 2);
			            System.arraycopy(baos.toByteArray(), 0, extraBuffer, 4, baos.size());
			            int idx = writeRecord(store, extraBuffer);
			            selectedIndex = Math.min(idx, selectedIndex);
			            buffer = new byte[4096];
			            bytesInPage = 2;
			            itemsInPage = 0;
			            continue;
			        }

			        // A 100-byte item at bytesInPage 2 writes its length at 2, its bytes at 4 to
			        // 103, and leaves bytesInPage at 104.
			        ByteUtil.writeShort((short)baos.size(), buffer, bytesInPage);
			        bytesInPage += 2;
			        System.arraycopy(baos.toByteArray(), 0, buffer, bytesInPage, baos.size());
			        bytesInPage += baos.size();
			        ++itemsInPage;
				}
				
				// The last partly filled page is written as a full 4096-byte buffer, zero-padded
				// after its items.
				if (itemsInPage > 0) {
					ByteUtil.writeShort((short)itemsInPage, buffer, 0);
					int idx = writeRecord(store, buffer);
					selectedIndex = Math.min(idx, selectedIndex);
				}
				
			}
			// Page ids come from consecutive addRecord calls, so the smallest is the first page
			// and loadPages can walk forward from it.
			if (selectedIndex < Integer.MAX_VALUE)
				history.setSelectedIndex(selectedIndex);
			else
				history.setSelectedIndex(-1);
		} catch (GeneralSecurityException e) {
			Log2.error("RmsChatHistorySerializer::readHeader", e);
			throw new IOException(e.getMessage());
		} catch (RecordStoreException e) {
			Log2.error("RmsChatHistorySerializer::readHeader", e);
			throw new IOException(e.getMessage());
		}
	}
	
	/**
	 * Encrypts the whole buffer with CBC and returns the record id assigned by the store.
	 */
	private int writeRecord(OutputStream2 store, byte[] buffer) throws RecordStoreException, GeneralSecurityException {
		byte[] cipherData = encryptor.encryptCbc(buffer).getData();
		return store.addRecord(cipherData, 0, cipherData.length);
	}
	
	

	/**
	 * Opens the existing store for the id, reads the header, then loads decrypted pages; the store
	 * is closed quietly on every path and store errors are rethrown as IOException with the
	 * message only.
	 */
	@Override
	public ChatHistory loadHistory(int id) throws IOException {
		OutputStream2 store = null;
		ChatHistory history = null;
		try {
			store = recordStore.open(keyPrefix + id, false);
			history = readHeader(id, store);
			loadPages(store, history, true);			
		}		
		catch(GeneralSecurityException e) {
			Log2.error(getClass().getName() + ".load", e);
			throw new IOException(e.getMessage());
		} catch (RecordStoreException e) {
			Log2.error(getClass().getName() + ".load", e);
			throw new IOException(e.getMessage());
		} finally {
			if (store != null)
				ResourceCloser.closeQuietly(store);
		}
		return history;
	}

	private ChatHistory readHeader(int id, OutputStream2 store) throws IOException {
		ChatHistory history = new ChatHistory(id);
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(1));
			DataInputStream dis = new DataInputStream(bais);
			history.setChatId(dis.readUTF());
			history.setUnreadCount(dis.readInt());
			history.setAccount(readSecurityContext(dis));
			// Shorter headers leave later fields out, so the timestamp defaults to Long.MIN_VALUE
			// and each later field is read only while bytes remain.
			history.setLastTimestamp(Long.MIN_VALUE);
			if (dis.available() > 0)
				history.setLastTimestamp(dis.readLong());
			if (dis.available() > 0)
				history.setSelectedIndex(dis.readInt());
			else {
				// Without a stored first-page id, a store holding only the header gets -1 and
				// otherwise the smallest non-header record id.
				if (store.getNumRecords() <= 1) {
					history.setSelectedIndex(-1);
				} else {
					int idx = findFirstPageIndex(store);					
					history.setSelectedIndex(idx);
				}
			}			
			if (dis.available() > 0)
				history.setDraft(dis.readUTF());
			// Histories without a security context are rewritten in encrypted form
			if (history.getAccount() == null) {
				// A null context comes from readSecurityContext when none is stored or decryption
				// failed; the pages are then read without decryption before being rewritten
				// encrypted.
				loadPages(store, history, false);
				history.setAccount(new SessionState());
				// Pages go first because writePages sets the selected index that writeHeader then
				// stores.
				writePages(store, history);
				writeHeader(store, history);
			}
		} catch (RecordStoreException e) {
			Log2.error("RmsChatHistorySerializer::readHeader", e);
			throw new IOException(e.getMessage());
		} catch (GeneralSecurityException e) {
			Log2.error(getClass().getName() + ".readHeader", e);
			throw new IOException(e.getMessage());
		}
		return history;
	}

	/**
	 * Returns the smallest record id other than the header's, or Integer.MAX_VALUE when there is
	 * none.
	 */
	private int findFirstPageIndex(OutputStream2 store) throws RecordStoreException {
		int selectedIndex = Integer.MAX_VALUE;
		RecordEnumerator re = null;
		try {
			re = store.enumerateRecords(null, null, false);
			while(re.hasNextElement()) {
				int idx = re.nextRecordId();
				if (idx == 1) continue;
				selectedIndex = Math.min(idx, selectedIndex);
			}
		} finally {
			if (re != null)
				re.destroy();
		}
		

		return selectedIndex;
	}

	/**
	 * Returns null when no bytes remain and also when reading or EAX decryption fails, after
	 * logging.
	 */
	private SessionState readSecurityContext(DataInputStream dis) throws IOException {
		SessionState state = null;
		if (dis.available() == 0) return null;
		try {
			CipherResult cipherResult = (CipherResult)ObjectSerializer.readObject(dis);
			byte[] data = encryptor.decryptEax(cipherResult);
			state = (SessionState)ObjectSerializer.readObject(new DataInputStream(new ByteArrayInputStream(data)));
		} catch (Exception e) {
			Log2.error("Failed to decrypt security context", e);
			state = null;
		}
		return state;
	}

	/**
	 * The session state is serialized, EAX-encrypted, and the resulting CipherResult is itself
	 * serialized into the header stream.
	 */
	private void writeSecurityContext(SessionState account, DataOutputStream dos) throws IOException {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectSerializer.writeObject(account, new DataOutputStream(baos));
			CipherResult cipherResult = encryptor.encryptEax(baos.toByteArray());
			ObjectSerializer.writeObject(cipherResult, dos);
		} catch (GeneralSecurityException e) {
			Log2.error("Failed to encrypt security context", e);
			throw new IOException(e.getMessage());
		}
    }

	private void loadPages(OutputStream2 store, ChatHistory history, boolean decrypt) throws RecordStoreException, IOException, GeneralSecurityException {
		// Ids below 2 mean no pages, since record 1 is the header and -1 marks none.
		if (history.getSelectedIndex() >= 2) {
			for (int i = history.getSelectedIndex();; i++) {
				try {
					for (Enumeration e = readPage(store, i, decrypt).elements(); e.hasMoreElements();){
						history.getOrAddModel((FileTransferView) e.nextElement());
					}
				}
				catch(InvalidRecordIdException e) {
					// A missing record id ends the walk, so pages must occupy consecutive ids from
					// the selected index.
					break;
				}
			}
		}
	}
	/**
	 * Returns the views created from each chat item in one page record, decrypting it first when
	 * asked.
	 */
	private Vector readPage(OutputStream2 store, int idx, boolean decrypt) throws RecordStoreException, IOException, GeneralSecurityException {
		int count = 0;
		Vector entries = new Vector();
		byte[] pageData = store.getRecord(idx);		
		if (decrypt == true) {
			pageData = encryptor.decryptCbc(new CipherResult(pageData));
		}
		short itemCount = ByteUtil.readShort(pageData, 0);
		short skip = ByteUtil.readShort(pageData, 2);
		// A count of 1 with a zero short at offset 2 marks a single-item record; a normal one-item
		// page has a nonzero item length there instead.
		if ((itemCount != 1) || (skip != 0)) {
			// Multiple objects in a page
			int offset = 2;
			while(count < itemCount){
				short itemSize = ByteUtil.readShort(pageData, offset);
				offset += 2;
				
				// For a page with items of 100 and 50 bytes, the first is read from 4 to 103 and
				// the second length sits at 104 with its data from 106 to 155.
				ByteArrayInputStream bais = new ByteArrayInputStream(pageData, offset, itemSize);
				Object obj = ObjectSerializer.readObject(new DataInputStream(bais));
				if (obj instanceof ChatItem == false)
					throw new IOException(getClass().getName() + ".readPage - serialized data contains invalid object of type "	+ obj.getClass().getName());
				entries.addElement(((ChatItem)obj).createView());
				count++;
				offset += itemSize;
			}
			
		}
		else {
			// Only one object in the page
			ByteArrayInputStream bais = new ByteArrayInputStream(pageData, 4, pageData.length - 4);
			// The single item starts after the count and the zero marker, at offset 4.
			Object obj = ObjectSerializer.readObject(new DataInputStream(bais));
			if (obj instanceof ChatItem == false)
				throw new IOException(getClass().getName() + ".readPage - serialized data contains invalid object of type "	+ obj.getClass().getName());
			
			entries.addElement(((ChatItem)obj).createView());
		}
		return entries;
	}

	@Override
	public void deleteHistory(int id) throws IOException {
		try {
			// Removes the whole record store, header and pages, for that id.
			recordStore.delete(keyPrefix + id);
		} catch (RecordStoreException e) {
			Log2.error("RmSChatHistorySerializer::readHeader", e);
			throw new IOException(e.getMessage());
		} 
	}

	/**
	 * Reads each matching store's header and reports its id and chat JID to the handler; this may
	 * rewrite headers and pages as readHeader does.
	 */
	@Override
	public void enumerateHistories(SearchCallback handler) throws IOException {
		String[] stores = recordStore.list();
		ChatHistory history = null;
		for (int i = 0; i < stores.length; i++) { 
			if (stores[i].startsWith(keyPrefix)) {
				int id = Integer.parseInt(stores[i].substring(keyPrefix.length()));
				OutputStream2 store = null;
				try {
					store = recordStore.open(keyPrefix + id, false);
					history = readHeader(id, store);
					handler.onMatch(id, new Jid(history.getChatId()));
				} catch (IOException e) {
					Log2.error("Failed to enumerate chat history " + id, e);
					// An unreadable store is logged and deleted, and the loop goes on with the
					// next one.
					ResourceCloser.deleteEntry(recordStore, stores[i]);
				} catch (RecordStoreException e) {
					Log2.error("Failed to enumerate chat history " + id, e);
					ResourceCloser.deleteEntry(recordStore, stores[i]);
				} finally {
					// Runs even when open failed, so store may still be null here.
					ResourceCloser.closeQuietly(store);
				}
			}
		}
	}
}
