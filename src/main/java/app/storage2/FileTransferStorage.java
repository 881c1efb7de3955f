/*
 * Stores one file-transfer record per contact and packet ID, writing the file name into the uri
 * column through EncryptedColumns and leaving the FileAttachment metadata to a FileMetadataStore.
 * saveTransfer and loadTransfer both key on the (contactJID, packetID) pair, which a unique index
 * enforces. setEncryptor gives the same encryptor to this table and to the metadata store. It must
 * run before a version-1 database is opened, because the upgrade throws without an encryptor.
 */
package app.storage2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import otr.DataEncryptor;
import unnamed.FileAttachment;
import unnamed.FileTransferModel;
import unnamed.ChatItem;
import unnamed.Log2;
import unnamed.Message;

public class FileTransferStorage extends BaseDbHelper {

	/**
	 * Holds the attachment metadata for each transfer. It receives the same encryptor through
	 * setEncryptor.
	 */
	FileMetadataStore cache;

	public FileTransferStorage(Context context) {
		super(context, "ChatFiletransfer.db", null, 2);
		cache = new FileMetadataStore(context);
	}

	@Override
	protected String getCreateTableSql() {
		return "CREATE TABLE chatFileTransfer (_id" +
			" INTEGER PRIMARY KEY,contactJID" +
			" TEXT,packetID" +
			" TEXT,state" +
			" INTEGER,uri" +
			" BLOB,metadataRetrieve" +
			" INTEGER" +
			");";
		
	}
	@Override
	protected String getCreateIndexSql() {
		// Because the pair (contactJID, packetID) is unique, a repeat save for the same message
		// throws a constraint error and is turned into an update.
		return "CREATE UNIQUE INDEX UIX_FILETRANSFER_CONTACT_PACKET ON chatFileTransfer (contactJID,packetID);";
	}
	@Override
	protected String getTableName() {
		return "chatFileTransfer";
	}
	

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 is migrated; any other old version passes through unchanged.
		if(oldVersion == 1){
			upgradeToV2(db);
		}
	}
	/**
	 * Renames the old table, recreates the table and index, copies every row with uri re-encoded,
	 * then drops the old table. All of this happens in one transaction, so any failure rolls it
	 * back.
	 */
	private synchronized void upgradeToV2(SQLiteDatabase db) {
		if(encryptor == null) throw new IllegalStateException("FileTransferStorage - Encryptor not set when upgrading to v2");
		db.beginTransaction();
		try {
		
		db.execSQL("DROP INDEX IF EXISTS UIX_FILETRANSFER_CONTACT_PACKET;");//“如果存在的话删除 UIX_FILETRANSFER_CONTACT_PACKET索引”
		//重命名数据表
		db.execSQL("ALTER TABLE chatFileTransfer RENAME TO FileTransferOldTable;");
		db.execSQL("CREATE TABLE chatFileTransfer (_id INTEGER PRIMARY KEY,contactJID TEXT,packetID TEXT,state INTEGER,uri BLOB,metadataRetrieve INTEGER);");
		db.execSQL("CREATE UNIQUE INDEX UIX_FILETRANSFER_CONTACT_PACKET ON chatFileTransfer (contactJID,packetID);");
		
		Cursor cursor = db.query("FileTransferOldTable", null, null, null, null, null, null);
		try {
		if (cursor.moveToFirst()) {
			do {
				String contactJID = cursor.getString(cursor.getColumnIndex("contactJID"));
				// getColumnIndex returns -1 for a column the old table lacks, so max picks the
				// index of whichever of the two names is present.
				String messageId = cursor.getString(Math.max(cursor.getColumnIndex("packetID"), cursor.getColumnIndex("pakcetID")));
				int state = cursor.getInt(cursor.getColumnIndex("state"));
				String FileName = cursor.getString(cursor.getColumnIndex("uri"));
				int metadataAvailable = cursor.getInt(cursor.getColumnIndex("metadataRetrieve"));

				ContentValues v = new ContentValues();
				v.put("contactJID", contactJID);
				v.put("packetID", messageId);
				v.put("state", state);
				// The file name passes through the same EncryptedColumns call as saveTransfer, so
				// loadTransfer reads migrated rows and new rows the same way.
				crypto.EncryptedColumns.putString(encryptor,v,"uri",FileName);
				v.put("metadataRetrieve", metadataAvailable);
				
				// If two old rows share a contact and packet pair, the later one updates the
				// earlier, without the key columns.
				try {
					db.insertOrThrow("chatFileTransfer", null, v);
				} catch (SQLiteConstraintException sqlce) {
					v.remove("contactJID");
					v.remove("packetID");
					db.update("chatFileTransfer", v, "contactJID = ? AND packetID = ? ", new String[] { contactJID, messageId });
				}

			} while (cursor.moveToNext());
		}
		} finally {
			cursor.close();
		}
		db.execSQL("DROP TABLE FileTransferOldTable;");
		
		db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		Log2.debug("ChatFileTransferStore", "Successfully upgrade database to v2");
	}
	
	
	
	/**
	 * chatItem must be a FileTransferModel, because the casts throw otherwise. Metadata is saved
	 * only after the row is inserted or updated; any other exception is logged and the method
	 * returns before cache.saveMetadata.
	 */
	public synchronized void saveTransfer(ChatItem chatItem, String contactJID, String packetID) {
		SQLiteDatabase db = this.getWritableDatabase();

		int state = ((FileTransferModel) chatItem).getState();
		String FileName = ((FileTransferModel) chatItem).getFileName();
		boolean metadataRetrieve = ((FileTransferModel) chatItem).isComplete();

		ContentValues v = new ContentValues();
		v.put("contactJID", contactJID);
		v.put("packetID", packetID);
		v.put("state", state);
		crypto.EncryptedColumns.putString(encryptor,v,"uri",FileName);
		// ContentValues stores the boolean as 1 or 0, and loadTransfer turns it back into a
		// boolean with != 0.
		v.put("metadataRetrieve", metadataRetrieve);
	
		try {
			db.insertOrThrow("chatFileTransfer", null, v);
		} catch (SQLiteConstraintException sqlce) {
			v.remove("contactJID");
			v.remove("packetID");
			db.update("chatFileTransfer", v, "contactJID = ? AND packetID = ? ", new String[] { contactJID, packetID });

		} catch (Exception e) {
			Log2.error("failed to insert sql" + e);
			return;
		}
		
		cache.saveMetadata(chatItem, packetID ,contactJID);
	}

	/**
	 * Returns null when no row matches. Otherwise it combines the row's state, completion flag and
	 * decoded file name with the metadata loaded separately from cache.
	 */
	public synchronized FileTransferModel loadTransfer(Message message, String contactJID, String packetID) {
		SQLiteDatabase db = this.getReadableDatabase();

		FileTransferModel transfer = null;

		Cursor cursor = db.query("chatFileTransfer", null, "contactJID = ? AND packetID = ?", new String[] { contactJID, packetID }, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				int state = cursor.getInt(cursor.getColumnIndex("state"));
				// 状态为0时按3处理
				if (state == 0) {
					state = 3;
				}
				boolean metadataRetrieve = cursor.getInt(cursor.getColumnIndex("metadataRetrieve")) != 0;
				FileAttachment info = null;
				info = cache.loadMetadata(contactJID, packetID);
		
				transfer = new FileTransferModel();
				transfer.setState(state);
				transfer.setTransferInfo(info);
				transfer.setEntry(message);
				transfer.setComplete(metadataRetrieve);
				transfer.setFileName2(crypto.EncryptedColumns.getString(encryptor,cursor, "uri"));
				}
			
		} finally {
			cursor.close();
		}

		return transfer;
	}
	
	
	@Override
	public synchronized void setEncryptor(DataEncryptor encryptor) {
		super.setEncryptor(encryptor);
		cache.setEncryptor(encryptor);	
	}
}
