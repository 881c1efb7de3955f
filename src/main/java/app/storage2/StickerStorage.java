/*
 * Stores one sticker reference per contact and packet ID, with the sticker's uri string encrypted
 * into a blob column. saveSticker encrypts and upserts by the unique (contactJID, packetID) pair,
 * and loadSticker decrypts the blob back into a MessageItem. The version-2 upgrade encrypts the
 * old plain uri values, so the encryptor must be set before a version-1 database is opened.
 */
package app.storage2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import unnamed.ChatItem;
import unnamed.Log2;
import unnamed.Message;
import unnamed.MessageItem;

public class StickerStorage extends BaseDbHelper {

	public StickerStorage(Context context) {
		super(context, "ChatSticker.db", null, 2);
	}

	@Override
	protected String getCreateTableSql() {
		return "CREATE TABLE chatSticker (_id INTEGER PRIMARY KEY,contactJID TEXT,packetID TEXT,uri BLOB);"; 
	}
	
	@Override
	protected String getCreateIndexSql() {
		// The unique pair turns a repeated save for the same message into an update.
		return "CREATE UNIQUE INDEX UIX_CHATSTICKER_CONTACT_PACKET ON chatSticker (contactJID , packetID );";
	}
	@Override
	protected String getTableName() {
		return "chatSticker";
	}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only version 1 is migrated; any other old version passes through unchanged.
			if(oldVersion == 1){
				upgradeToV2(db);
			}
		}
		/**
		 * The whole rebuild runs in one transaction, so an exception while copying any row rolls
		 * back the rename and the new table together.
		 */
		private synchronized void upgradeToV2(SQLiteDatabase db) {
			if(encryptor == null) throw new IllegalStateException("StickerStorage - Encryptor not set when upgrading to v2");	
			db.beginTransaction();
			try {
			db.execSQL("DROP INDEX IF EXISTS UIX_CHATSTICKER_CONTACT_PACKET;");//“如果存在的话删除 UIX_CHATSTICKER_CONTACT_PACKET 索引”
			// SQLite table names are case-insensitive, so this renames the chatSticker table.
			db.execSQL("ALTER TABLE ChatSticker RENAME TO StickerOldTable;");
			
			db.execSQL("CREATE TABLE chatSticker (_id INTEGER PRIMARY KEY,contactJID TEXT,packetID TEXT,uri BLOB);");
			db.execSQL("CREATE UNIQUE INDEX UIX_CHATSTICKER_CONTACT_PACKET ON chatSticker (contactJID , packetID );");
			
			Cursor cursor = db.query("StickerOldTable", null, null, null, null, null, null); 
			try {
			if (cursor.moveToFirst()) {
				do {
					String contactJID = cursor.getString(cursor.getColumnIndex("contactJID"));
					String packetID = cursor.getString(cursor.getColumnIndex("packetID"));
					String uri = cursor.getString(cursor.getColumnIndex("uri"));
			
					ContentValues v = new ContentValues();
					v.put("contactJID", contactJID );
					v.put("packetID", packetID);
					//加密表情中uri字段
					byte[] encryptedUri = encryptor.encrypt(uri.getBytes());
					// The old uri text is turned into bytes with the default charset and then
					// encrypted. loadSticker decodes with new String using the same default, so
					// migrated and newly saved rows read back alike.
					v.put("uri", encryptedUri);

					// If two old rows share a contact and packet pair, the later one updates the
					// earlier, without the key columns.
					try {
						db.insertOrThrow("chatSticker",null, v);
					} catch (SQLiteConstraintException sqlce) {
						v.remove("contactJID");
						v.remove("packetID");
						db.update("chatSticker", v, "contactJID = ? AND packetID = ? ", new String[] { contactJID, packetID });
					}

				} while (cursor.moveToNext());
			}
			} finally {
				cursor.close();
			}
			db.execSQL("DROP TABLE StickerOldTable;");
			db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			Log2.debug("ChatStickerStore", "Successfully upgrade database to v2");
		}

	/**
	 * Writes the uri in the same encrypted form the upgrade produces, so both kinds of row load
	 * the same way.
	 */
	public synchronized void saveSticker(ChatItem chatItem, String contactJID, String packetID) {
		SQLiteDatabase db = this.getWritableDatabase();
		// chatItem must be a MessageItem. getStickerUri supplies the value stored as the uri.
		String uri = ((MessageItem) chatItem).getStickerUri();
		ContentValues v = new ContentValues();
		v.put("contactJID", contactJID);
		v.put("packetID", packetID);//加密表情中uri字段
		byte[] encryptedUri = encryptor.encrypt(uri.getBytes());
		v.put("uri", encryptedUri);

		// A constraint failure means the message already has a sticker, so only its uri is
		// replaced. Any other exception is only logged.
		try {
			db.insertOrThrow("chatSticker",null, v);
		} catch (SQLiteConstraintException sqlce) {
			v.remove("contactJID");
			v.remove("packetID");
			db.update("chatSticker", v, "contactJID = ? AND packetID = ? ", new String[] { contactJID, packetID });
		} catch (Exception e) {
			Log2.error("Failed to insert SQL" + e);
		}
	
		
	}

	/**
	 * Returns a MessageItem built from the decrypted uri and message, or null when no row matches.
	 * The cursor is closed in finally, on the early return as well.
	 */
	public synchronized MessageItem loadSticker(Message message, String contactJID, String packetID) {
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor cursor = db.query("chatSticker", null, "contactJID = ? AND packetID = ?", new String[] { contactJID, packetID }, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				//解密表情中uri字段
				byte[] senc = cursor.getBlob(cursor.getColumnIndex("uri"));
				byte[] sdec = encryptor.decrypt(senc);
				String png = new String(sdec);
				
				return new MessageItem(png, message);
			}
		} finally {
			cursor.close();
		}

		return null;
	}

}
