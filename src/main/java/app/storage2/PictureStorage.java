/*
 * Stores one low-resolution picture per contact and packet ID, with the image bytes encrypted in
 * the chatPicture table and the width and height kept as plain integers. savePicture encrypts and
 * upserts by the unique (contactJID, packetID) pair. loadPicture finds the row and decrypts it
 * back into a ChatMessageModel2. The version-2 upgrade copies old rows and encrypts their images,
 * so the encryptor must be set before a version-1 database is opened.
 */
package app.storage2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import unnamed.ChatItem;
import unnamed.ChatMessageModel2;
import unnamed.Log2;
import unnamed.Message;

public class PictureStorage extends BaseDbHelper {

	public PictureStorage(Context context) {
		super(context, "chatPicture.db", null, 2);
		
	}

	@Override
	protected String getCreateTableSql() {
		return "CREATE TABLE chatPicture (_id INTEGER PRIMARY KEY,lowResolutionImage BLOB,width INTEGER,height INTEGER,packetID TEXT,contactJID TEXT);";

	}

	@Override
	protected String getCreateIndexSql() {
		// The unique pair is what turns a repeated save for the same message into an update
		// instead of a second row.
		return "CREATE UNIQUE INDEX UIX_CHAT_PICTURE_CONTACT_PACKET ON chatPicture (contactJID,packetID);";

	}

	@Override
	protected String getTableName() {
		return "chatPicture";
	}
	
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only version 1 is migrated; any other old version passes through unchanged.
			if(oldVersion == 1){
				upgradeToV2(db);
			}
		}
		/**
		 * Rename, recreate, copy and drop all run in one transaction, so a failure partway, such
		 * as an encryption error, leaves the old schema in place.
		 */
		private synchronized void upgradeToV2(SQLiteDatabase db) {
			if(encryptor == null) throw new IllegalStateException("PictureStorage - Encryptor not set when upgrading to v2");
			db.beginTransaction();
			try {
			
			// Dropping the index first lets the new index reuse its name after the rename.
			db.execSQL("DROP INDEX IF EXISTS UIX_CHAT_PICTURE_CONTACT_PACKET;");//“如果存在的话删除 UIX_CHAT_PICTURE_CONTACT_PACKET索引”
			//重命名数据表
			db.execSQL("ALTER TABLE chatPicture RENAME TO PictureOldTable;");
			db.execSQL("CREATE TABLE chatPicture (_id INTEGER PRIMARY KEY,lowResolutionImage BLOB,width INTEGER,height INTEGER,packetID TEXT,contactJID TEXT);");
			db.execSQL("CREATE UNIQUE INDEX UIX_CHAT_PICTURE_CONTACT_PACKET ON chatPicture (contactJID,packetID);");
			
			Cursor cursor = db.query("PictureOldTable", null, null, null, null, null, null);
			try {
			if (cursor.moveToFirst()) {
				do {
					String contactJID = cursor.getString(cursor.getColumnIndex("ContactJID"));
					byte[] lowResolutionImage = cursor.getBlob(cursor.getColumnIndex("LowResolutionImage"));
					int height = cursor.getInt(cursor.getColumnIndex("heigth"));
					int width = cursor.getInt(cursor.getColumnIndex("width"));
					String packetID = cursor.getString(cursor.getColumnIndex("packetID"));


					// Each old image is encrypted before it is copied, so every row in the new
					// table holds encrypted bytes, which is what loadPicture decrypts.
					ContentValues v = new ContentValues();
					v.put("contactJID", contactJID);
					//加密通话图片
					byte[] encryptedImage = encryptor.encrypt(lowResolutionImage);
					v.put("lowResolutionImage", encryptedImage);
					v.put("width", width);
					v.put("height", height);
					v.put("packetID", packetID);
					
					
					// If two old rows share a contact and packet pair, the later one updates the
					// earlier, without the key columns.
					try {
						db.insertOrThrow("chatPicture", null, v);
					} catch (SQLiteConstraintException sqlce) {
						v.remove("contactJID");
						v.remove("packetID");
						db.update("chatPicture", v, "contactJID = ? AND packetID = ? ", new String[] { contactJID, packetID });
					}

				} while (cursor.moveToNext());
			}
			} finally {
				cursor.close();
			}
			db.execSQL("DROP TABLE PictureOldTable;");
			
			db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			Log2.debug("ChatPictureStore", "Successfully upgrade database to v2");
		}

	/**
	 * chatItem must be a ChatMessageModel2, and the encryptor must already be set, because the
	 * image is encrypted before the write.
	 */
	public synchronized void savePicture(ChatItem chatItem, String contactJID, String packetID) {
		byte[] lowResolution = ((ChatMessageModel2) chatItem).getData();
		
		int width = ((ChatMessageModel2) chatItem).getWidth();
		int height = ((ChatMessageModel2) chatItem).getHeight();

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues v = new ContentValues();
		v.put("contactJID", contactJID);
		v.put("packetID", packetID);
		//加密通话图片
		byte[] encryptedImage = encryptor.encrypt(lowResolution);
		v.put("lowResolutionImage", encryptedImage);
		v.put("width", width);
		v.put("height", height);

	
		// A constraint failure means the message already has a picture, so the image, width and
		// height are overwritten. Any other exception is only logged.
		try {
			db.insertOrThrow("chatPicture",null, v);
		} catch (SQLiteConstraintException sqlce) {
			v.remove("contactJID");
			v.remove("packetID");
			db.update("chatPicture", v, "contactJID = ? AND packetID = ? ", new String[] { contactJID, packetID });

		} catch (Exception e) {
			Log2.error("failed to insert sql" + e);
		}
		
	}

	/**
	 * Returns null when no row matches. Otherwise it builds a ChatMessageModel2 around message
	 * with the decrypted image and the stored dimensions.
	 */
	public synchronized ChatMessageModel2 loadPicture(Message message, String contactJID, String packetID) {
		SQLiteDatabase db = this.getReadableDatabase();

		ChatMessageModel2 picture = null;
		
		Cursor cursor = db.query("chatPicture", null, "contactJID = ? AND packetID = ?", new String[] { contactJID, packetID }, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				picture = new ChatMessageModel2(message);
				byte[] lowResolution = encryptor.decrypt(cursor.getBlob(cursor.getColumnIndex("lowResolutionImage")));
				picture.setData(lowResolution);
				picture.setWidth(cursor.getInt(cursor.getColumnIndex("width")));
				picture.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
		
			}
		} finally {
			cursor.close();
		}

		return picture;
	}
	
}
