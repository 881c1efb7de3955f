/*
 * Turns objects into bytes with ObjectSerializer and keeps them in record stores opened through
 * the RecordStoreFactory, reading them back by string key. When the shared recordStore field is
 * set, every object is one record in that store. In that case keyIndex and indexKey map keys to
 * record ids, and the whole index is rewritten into record slot after each change. When the field
 * is null, each key gets its own store, named by the key, holding one record. setStoreFactory must
 * be called before any store or load call that opens a store.
 */
package app.storage;

import closing.RecordStoreException;
import closing.j_2;
import closing.RecordEnumerator;
import closing.OutputStream2;
import closing.RecordStoreFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.ObjectSerializer;
import unnamed.KeyTable;

public class ObjectStore {

    //
    // static fields
    //
    static ObjectSerializer serializer = new ObjectSerializer();

    //
    // private fields
    //
    private String storeName;
    /**
     * Null selects per-key stores in storeRecord and load, and non-null selects the shared store
     * with its key index.
     */
    private OutputStream2 recordStore = null;

    private RecordStoreFactory storeFactory;
    /**
     * When true and the shared store is set, reopenStore opens storeName again before each
     * shared-store access.
     */
    private boolean reconnectPending;

    /**
     * Record id that saveIndex overwrites with the serialized index; the constructor fixes it at
     * -1.
     */
    private final int slot;
    
    /**
     * Maps String key to Integer record id, with indexKey as the reverse; storeRecord and
     * saveIndex update both together.
     */
    private final KeyTable keyIndex = new KeyTable();
    private final KeyTable indexKey = new KeyTable();

    //
    // constructors
    //
    public ObjectStore() {
        this.slot = -1;
    }

    public void setStoreFactory(RecordStoreFactory inv) {
        storeFactory = inv;
    }

    /**
     * Returns -1 for an unknown key, which storeRecord uses to decide whether a key is free.
     */
    public int indexOf(String key) {
        Integer ii = (Integer) (this.keyIndex.get(key));
        return (ii != null) ? ii.intValue() : -1;
    }

    /**
     * Adds the mapping, then writes the entry count followed by a UTF key and an int id for every
     * entry. For example, "a"->1 and "b"->2 give 2, "a", 1, "b", 2.
     */
    private void saveIndex(int record, String key) throws IOException,
            RecordStoreException {
        Integer ii = new Integer(record);
        this.keyIndex.put(key, ii);
        this.indexKey.put(ii, key);

        Object[] keys = this.keyIndex.keyArray();

        ByteArrayOutputStream bais = new ByteArrayOutputStream();
        DataOutputStream das = new DataOutputStream(bais);

        das.writeInt(this.keyIndex.size());
        for (int i = 0; i < keys.length; i++) {
            String k = (String) (keys[i]);
            ii = (Integer) (this.keyIndex.get(k));
            das.writeUTF(k);
            das.writeInt((Integer) ii);
        }

        byte[] b = bais.toByteArray();
        this.recordStore.setRecord(this.slot, b, 0, b.length);
        das.close();
        bais.close();
    }

    /**
     * The object is fully serialized into memory before any store is touched. Because oldKey is
     * null, an existing key throws in shared mode, while a per-key store is overwritten.
     */
    public void store(Object o, String key) throws IOException {
        ByteArrayOutputStream bais = new ByteArrayOutputStream();
        DataOutputStream o2 = new DataOutputStream(bais);

        ObjectSerializer.writeObject(o, o2);

        byte[] b = bais.toByteArray();
        o2.close();
        bais.close();

        storeBytes(key, b);
    }

    private void storeBytes(String key, byte[] bytes) throws IOException {
        storeRecord(key, null, bytes);
    }

    /**
     * With oldKey set, the record of oldKey is overwritten and re-filed under key, and an unknown
     * oldKey writes nothing.
     */
    private void storeRecord(String key, String oldKey, byte[] bytesToStore)
            throws IOException {

        try {
            if (this.recordStore != null) {
                reopenStore();

                if (oldKey != null) {
                    int idx = indexOf(oldKey);
                    Integer ii = new Integer(idx);
                    if (idx != -1) {
                        // Moving onto a key owned by another record is rejected, while keeping the
                        // same key is allowed.
                        if (indexOf(key) != -1 && !key.equals(oldKey)) {
                            throw new IOException("key already used");
                        }

                        // The old mapping is dropped first so that saveIndex leaves one entry for
                        // this record id.
                        this.keyIndex.remove(oldKey);
                        this.indexKey.remove(ii);
                        this.recordStore.setRecord(idx, bytesToStore, 0,
                                bytesToStore.length);
                        saveIndex(idx, key);
                    }
                } else {
                    if (indexOf(key) != -1) {
                        throw new IOException("key already used");
                    }
                    // The id returned by addRecord becomes the new key's index entry.
                    saveIndex(this.recordStore.addRecord(bytesToStore, 0, bytesToStore.length), key);
                }
            } else {
                // The store is created if missing; its first record is overwritten if present,
                // otherwise one is added.
                OutputStream2 recordStore = storeFactory.open(key, true);
                RecordEnumerator re = null;
                try {
                    re = recordStore.enumerateRecords(null, null, false);
                    int numofrec = -1;

                    if (re.hasNextElement()) {
                        numofrec = re.nextRecordId();
                    }
                    
                    // Nulling re after destroy keeps the finally block from destroying it twice.
                    re.destroy();
                    re = null;
                    
                    if (numofrec == -1) {
                        recordStore.addRecord(bytesToStore, 0,bytesToStore.length);
                    } else {
                        recordStore.setRecord(numofrec, bytesToStore, 0,bytesToStore.length);
                    }
                } finally {
                    if (re != null) {
                        re.destroy();
                    }
                    recordStore.close();
                }
            }
        } catch (RecordStoreException e) {
            // RecordStoreException is turned into an IOException carrying its text, so callers only deal with
            // IOException.
            throw new IOException(e.toString());
        }
    }

    public Object load(String key) throws IOException {
        OutputStream2 recordStore = null;
        byte[] recordData;

        try {
            if (this.recordStore != null) {
                reopenStore();
                
                int idx = indexOf(key);
                
                if (idx == -1) {
                    throw new IOException(key + " is unknown");
                }
                
                recordData = this.recordStore.getRecord(idx);
            } else {
                // False opens without creating, so an unknown key fails instead of making an empty
                // store.
                recordStore = storeFactory.open(key, false);
                
                RecordEnumerator re = recordStore.enumerateRecords(null, null, false);
                
                recordData = re.nextRecord();
                re.destroy();
            }
        } catch (RecordStoreException e) {
            throw new IOException(e.toString());
        } finally {
            // Only the per-key store opened here is closed; the shared store stays open. A j_2
            // from close is ignored, and an RecordStoreException becomes an IOException.
            if (recordStore != null) {
                try {
                    recordStore.close();
                } catch (j_2 e) {
                } catch (RecordStoreException e) {
                    throw new IOException(e.toString());
                }
            }
        }
        // Deserialization runs only after any per-key store has been closed.
        return ObjectSerializer
                .readObject(new DataInputStream(new ByteArrayInputStream(recordData)));
    }

    private void reopenStore() throws IOException {
        if (this.reconnectPending && this.recordStore != null) {
            try {
                this.recordStore = storeFactory.open(this.storeName,true);
            } catch (Exception e) {
                throw new IOException(e.toString());
            }
        }
    }
}
