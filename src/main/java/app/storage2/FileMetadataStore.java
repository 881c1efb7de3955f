/*
 * Stores file-transfer metadata per message in SQLite, one row per contact JID and packet ID. The
 * uri, MIME type and file name are kept encrypted, and so are the thumbnail file name and suffix
 * when the thumbnail is not kept in the thumbnail store. setEncryptor must run before
 * saveMetadata, loadMetadata or an upgrade from version 1, because all three use the encryptor
 * field. saveMetadata first hands a dirty thumbnail to the file transfer service, then inserts the
 * row or updates it on a key conflict. loadMetadata decrypts the row into a FileAttachment.
 */
package app.storage2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.jalvovia.HttpUrl;

import otr.DataEncryptor;

import chat.filetransfer.FileTransferService;

import codec.barcode.Picture;

import crypto.EncryptedColumns;

import unnamed.FileAttachment;
import unnamed.ChatItem;
import unnamed.FileTransferModel;
import unnamed.Log2;
import unnamed.ServiceLocator;

public class FileMetadataStore extends SQLiteOpenHelper {

    private DataEncryptor encryptor;

    public FileMetadataStore(Context context) {
        // Version 2, so opening a database still at version 1 makes SQLiteOpenHelper call
        // onUpgrade with oldVersion 1.
        super(context, "FileMetadata.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The text-like columns are BLOB because they hold encrypted bytes; length and
        // thumbnailStore stay plain numbers.
        db.execSQL("CREATE TABLE fileMetaData (_id INTEGER PRIMARY KEY, "
                        + "contactJID TEXT,"
                        + "packetID TEXT,"
                        + "uri BLOB,"
                        + "mimetype BLOB,"
                        + "filename BLOB,"
                        + "length BIGINT,"
                        + "thumbnailStore INT,"
                        + "ThumbnailFilename BLOB,"
                        + "thumbnailSuffix BLOB"
                        + ");"
        );
        // The unique (contactJID, packetID) index is what makes saveMetadata fall back from insert
        // to update.
        db.execSQL("CREATE UNIQUE INDEX UIX_FILEMETADATA_CONTACT_PACKET ON fileMetaData (contactJID,packetID);");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        // Only an upgrade from version 1 migrates; any other old version leaves the schema
        // unchanged.
        if (i == 1) {
            migrateToV2(db);
        }
    }

    private void migrateToV2(SQLiteDatabase db) {
        // Fails the upgrade before any change, so the encryptor has to be set before the first
        // database access on an old file.
        if (encryptor == null)
            throw new IllegalStateException("FileMetadaaStorage - Encryptor not set when upgrading to v2");

        final String oldFileMetaData = "MetadataOldTable";
        // Rename, copy and drop share one transaction, so if any step throws, endTransaction rolls
        // all of them back.
        db.beginTransaction();
        try {
        // SQLite index names are schema-wide, and the new table reuses this name, so the old index
        // must go before the new one is created.
        db.execSQL("DROP INDEX IF EXISTS UIX_FILEMETADATA_CONTACT_PACKET;");
        //First change tablename
        db.execSQL("ALTER TABLE fileMetaData RENAME TO " + oldFileMetaData + ";");
        //Add the new table
        db.execSQL("CREATE TABLE fileMetaData (_id INTEGER PRIMARY KEY, "
                        + "contactJID TEXT,"
                        + "packetID TEXT,"
                        + "uri BLOB,"
                        + "mimetype BLOB,"
                        + "filename BLOB,"
                        + "length BIGINT,"
                        + "thumbnailStore INT,"
                        + "ThumbnailFilename BLOB,"
                        + "thumbnailSuffix BLOB"
                        + ");"
        );
        db.execSQL("CREATE UNIQUE INDEX UIX_FILEMETADATA_CONTACT_PACKET ON fileMetaData (contactJID,packetID);");

        // Every old row is read as plain strings and rewritten into the new table with uri,
        // mimetype and filename encrypted.
        Cursor query = db.query(oldFileMetaData, null, null, null, null, null, null);
        if (query.moveToFirst()) {
            do {
                String uri = query.getString(query.getColumnIndex("uri"));
                String mimeType = query.getString(query.getColumnIndex("mimetype"));
                String filename = query.getString(query.getColumnIndex("filename"));
                long length = query.getLong(query.getColumnIndex("length"));
                int thumbnailStore = query.getInt(query.getColumnIndex("thumbnailStore"));
                String thumbnailFilename = query.getString(query.getColumnIndex("ThumbnailFilename"));
                String thumbnailSuffix = query.getString(query.getColumnIndex("thumbnailSuffix"));
                String contactJID = query.getString(query.getColumnIndex("contactJID"));
                String packetID = query.getString(query.getColumnIndex("packetID"));

                ContentValues values = new ContentValues();
                // getBytes uses the platform default charset, and loadMetadata decodes with new
                // String using the same default.
                values.put("uri", encryptor.encrypt(uri.getBytes()));
                values.put("mimetype", encryptor.encrypt(mimeType.getBytes()));
                values.put("filename", encryptor.encrypt(filename.getBytes()));
                values.put("length", length);
                values.put("thumbnailStore", thumbnailStore);
                // Thumbnail name and suffix are kept only when thumbnailStore is 0, the same rule
                // that saveMetadata and loadMetadata follow.
                if (thumbnailStore == 0) {
                    EncryptedColumns.putString(encryptor, values, "ThumbnailFilename", thumbnailFilename);
                    EncryptedColumns.putString(encryptor, values, "thumbnailSuffix", thumbnailSuffix);
                }

                values.put("contactJID", contactJID);
                values.put("packetID", packetID);

                try {
                    db.insertOrThrow("fileMetaData", null, values);
                } catch (SQLiteConstraintException e) {
                    values.remove("contactJID");
                    values.remove("packetID");
                    db.update("fileMetaData", values, "contactJID = ? AND packetID = ? ", new String[]{contactJID, packetID});
                }

            } while (query.moveToNext());
        }
        query.close();
        // The old table is dropped only after every row is copied, and setTransactionSuccessful
        // comes last so that the commit covers the whole migration.
        db.execSQL("DROP TABLE " + oldFileMetaData + ";");
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        Log2.debug("MetadataStore", "Successfully upgrade database to v2");
    }

    public synchronized void saveMetadata(ChatItem chatItem, String packetId, String jid) {

        // chatItem must be a FileTransferModel; each value is read from its transfer info.
        String uri = ((FileTransferModel) chatItem).getTransferInfo().fileUri.toString();
        String filename = ((FileTransferModel) chatItem).getTransferInfo().fileName;
        String mimeType = ((FileTransferModel) chatItem).getTransferInfo().mimeType;
        long length = ((FileTransferModel) chatItem).getTransferInfo().fileSize;
        String thumbnailFilename = ((FileTransferModel) chatItem).getTransferInfo().getThumbnailName();
        boolean thumbnailStore = ((FileTransferModel) chatItem).getTransferInfo().isThumbnailStored();
        String thumbnailSuffix = ((FileTransferModel) chatItem).getTransferInfo().getThumbnailSuffix();

        boolean thumbnailDirty = ((FileTransferModel) chatItem).getTransferInfo().isThumbnailDirty();

        // The thumbnail is pushed only when it is flagged as stored, marked dirty and present. The
        // flag is then cleared, so the next save of the same item does not push it again.
        if (thumbnailStore) {
        	
            Picture thumbnail2 = ((FileTransferModel) chatItem).getTransferInfo().getThumbnail2();

            if (thumbnailDirty && thumbnail2 != null) {
            	// The file URI string serves as the thumbnail key.
            	getFileTransferManager().getService().putContact(uri, thumbnail2);
                ((FileTransferModel) chatItem).getTransferInfo().setThumbnailDirty(false);
                
                Log2.debug("ChatEntryStore write thumbnail width :" + thumbnail2.getWidth());
            }
        }

        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        
        values.put("contactJID", jid);
        values.put("packetID", packetId);
        
        values.put("uri", encryptor.encrypt(uri.getBytes()));

        values.put("mimetype", encryptor.encrypt(mimeType.getBytes()));
        values.put("filename", encryptor.encrypt(filename.getBytes()));
        values.put("length", length);
        // The boolean is written as 1 or 0, which loadMetadata turns back with getInt != 0.
        values.put("thumbnailStore", thumbnailStore);
        // When the thumbnail is not in the store, its file name and suffix are persisted so they
        // can be found again later.
        if (!thumbnailStore) {
            EncryptedColumns.putString(encryptor, values, "ThumbnailFilename", thumbnailFilename);
            EncryptedColumns.putString(encryptor, values, "thumbnailSuffix", thumbnailSuffix);
        }
        try {
            db.insertOrThrow("fileMetaData", null, values);
        } catch (SQLiteConstraintException e) {
            // The unique 2 columns has already existed then remove them.
            values.remove("contactJID");
            values.remove("packetID");
            // Only the payload columns change; the row keeps its _id and key pair.
            db.update("fileMetaData", values, "contactJID = ? AND packetID = ? ", new String[]{jid, packetId});
        } catch (Exception e) {
        	// Failures other than the key conflict are logged and not rethrown.
        	Log2.error("failed to insert sql" + e);
        }

    }

    public synchronized FileAttachment loadMetadata(String jid, String packetId) {
    	
        SQLiteDatabase db = getReadableDatabase();
        // The unique index allows at most one matching row.
        Cursor c = db.query("fileMetaData", null, "contactJID = ? AND packetID = ?", new String[]{jid, packetId}, null, null, null);
		try{
	        // Returns null when nothing is stored for the pair; the finally block still closes the
	        // cursor.
	        if(!c.moveToFirst())
	            return null;
	
	        // The uri blob is decrypted, turned into a string and parsed with HttpUrl.parse.
	        HttpUrl uri = HttpUrl.parse(new String((encryptor.decrypt(c.getBlob(c.getColumnIndex("uri"))))));
	        String filename = new String(encryptor.decrypt(c.getBlob(c.getColumnIndex("filename"))));
	        String mimeType = new String(encryptor.decrypt(c.getBlob(c.getColumnIndex("mimetype"))));
	        long length = c.getLong(c.getColumnIndex("length"));
	        boolean thumbnailStore = c.getInt(c.getColumnIndex("thumbnailStore")) != 0;
	        if (!thumbnailStore) {
	            String thumbnailFilename = EncryptedColumns.getString(encryptor, c, "ThumbnailFilename");
	            String thumbnailSuffix = EncryptedColumns.getString(encryptor, c, "thumbnailSuffix");
	            // Without a stored thumbnail, the attachment carries the persisted thumbnail file
	            // name and suffix.
	            return new FileAttachment(uri, filename, thumbnailFilename, thumbnailSuffix, mimeType, length);
	        }
	
	        // With a stored thumbnail, the variant without thumbnail name and suffix is used.
	        return new FileAttachment(uri, filename, mimeType, length, null);
		} finally{
			c.close();
		}
        
    }

    /**
     * Unlike saveMetadata and loadMetadata, this setter is not synchronized.
     */
    public void setEncryptor(DataEncryptor encryptor) {
        this.encryptor = encryptor;
    }
    
    /**
     * Looks up the service through ServiceLocator on each call and turns its reflective exceptions
     * into an Error.
     */
    private FileTransferService getFileTransferManager() {
        try {
            return (FileTransferService) ServiceLocator.create(FileTransferService.class);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new Error("IFileTransferManager not registered.");
        } catch (InstantiationException e) {
            e.printStackTrace();
            throw new Error("IFileTransferManager not registered.");
        }
    }

}
