/*
 * Keeps one SQLite row per contact address for a ChatHistory, storing its draft and its serialized
 * account state encrypted with a DataEncryptor, while the history's pending entries go to a
 * separate EntryDatabase. addListener must supply the encryptor before add or find, and before a
 * version-1 database is first opened, because the version-2 upgrade encrypts while it migrates.
 * add writes a row with insert-then-update on the unique ContactJID index. find decrypts a row
 * back into a ChatHistory and loads its entries. entries lists the stored addresses, and remove
 * clears both stores.
 */
package app.storage2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import otr.DataEncryptor;
import unnamed.ChatHistory;
import unnamed.EntityStore;
import unnamed.Log2;
import unnamed.SessionState;
import xmpp.stream.Jid;

public class ChatHistoryStorage extends SQLiteOpenHelper implements EntityStore {

	/**
	 * Set by addListener and handed on to messageCache, so both databases encrypt with the same
	 * object.
	 */
	private DataEncryptor encryptor;

	private EntryDatabase messageCache;

	@Override
	public synchronized void addListener(DataEncryptor e) {
		this.encryptor = e;
		messageCache.setEncryptor(e);
	}

	public ChatHistoryStorage(Context context) {
		super(context, "ChatHistory.db", null, 2);
		messageCache = new EntryDatabase(context);
	}

	/**
	 * 第一步 创建 sql 数据库
	 */

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The unique ContactJID index makes a second insert for the same contact throw
		// SQLiteConstraintException, which add and the upgrade turn into an update.
		final String createHistory = "CREATE TABLE TableHistory (_id INTEGER PRIMARY KEY,ContactJID TEXT,LastChat BLOB,TimeUntilBurn INTEGER,securityContext BLOB,State TEXT);";
		final String createIndex = "CREATE UNIQUE INDEX UIX_CHATHISTORY_CONTACT ON TableHistory (ContactJID);";

		db.execSQL(createHistory);
		db.execSQL(createIndex);
	}

	
	/**
	 * 第二步 用onUpgrade方法 升级 sql 数据库
	 */
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 is migrated; any other old version passes through with no schema change.
		if(oldVersion == 1){
			upgradeToV2(db);
		}
	}
	
	/**
	 * Rebuilds TableHistory inside one transaction: the old table is renamed, a fresh table and
	 * index are created, each old row is copied, and the old table is dropped. If any step throws,
	 * endTransaction runs without setTransactionSuccessful and the whole change rolls back.
	 */
	private void upgradeToV2(SQLiteDatabase db) {
		if (encryptor == null)
			throw new IllegalStateException("ChatHistoryStore - Encryptor not set when upgrading to v2");
		
		db.beginTransaction();
		try {
		
		final String createHisoryTable = "CREATE TABLE TableHistory (_id INTEGER PRIMARY KEY,ContactJID TEXT,LastChat BLOB,TimeUntilBurn INTEGER,securityContext BLOB,State TEXT);";
		final String createIndex = "CREATE UNIQUE INDEX UIX_CHATHISTORY_CONTACT ON TableHistory (ContactJID);";
		
		// The index is dropped before the rename; otherwise it would stay attached to the renamed
		// table, and creating the new index under the same name would fail.
		db.execSQL("DROP INDEX IF EXISTS UIX_CHATHISTORY_CONTACT;");
		db.execSQL("ALTER TABLE TableHistory RENAME TO HistoryOldTable;");
		db.execSQL(createHisoryTable);
		db.execSQL(createIndex);
		
		Cursor cursor = db.query("HistoryOldTable", null, null, null, null, null, null);
		try {
		if(cursor.moveToFirst()){
			do{
				String contactJID = cursor.getString(cursor.getColumnIndex("ContactJID"));
				long TimeUntilBurn = cursor.getLong(cursor.getColumnIndex("TimeUntilBurn"));
				
				byte[] securityContext = cursor.getBlob(cursor.getColumnIndex("securityContext"));
				String State = cursor.getString(cursor.getColumnIndex("State"));
				
				// Each migrated row gets an encrypted empty byte array as LastChat, because the
				// old LastChat value is never read.
				byte[] lastChat = encryptor.encrypt(new byte[0]);
				
				ContentValues v = new ContentValues();
				v.put("ContactJID", contactJID);
				v.put("TimeUntilBurn", TimeUntilBurn);
				v.put("LastChat", lastChat);
				v.put("securityContext", securityContext);
				v.put("State", State);
				
				// If two old rows share a ContactJID, the later one updates the earlier, with the
				// key column left out of the update.
				try {
					db.insertOrThrow("TableHistory", null, v);
				} catch (SQLiteConstraintException sqlce) {
					v.remove("ContactJID");
					db.update("TableHistory", v, "ContactJID = ?", new String[]{contactJID});
				}
			}while (cursor.moveToNext());
		}
		} finally {
			cursor.close();
		}
		db.execSQL("DROP TABLE HistoryOldTable;");
		db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		Log2.debug("ChatHistoryStore", "Successfully upgrade database to v2");
	}
	
	
	/**
	 * 第三步 增加sql 数据库
	 */
	@Override
	public synchronized void add(ChatHistory history) {
		if (encryptor == null)
			throw new IllegalStateException("Encryptor not set");
		SQLiteDatabase db = this.getWritableDatabase();

		String contactJID = history.getChatId();
		// The history's last timestamp is what gets stored in the TimeUntilBurn column, and find
		// reads it back from there.
		Long TimeUntilBurn = history.getLastTimestamp();

		byte[] securityContext = null;

		// If serialising the account throws IOException, securityContext stays null and the row is
		// stored without it; find then treats the account as missing.
		try {
			securityContext = encryptor.encrypt(history.getAccount().toBytes());
		} catch (IOException e) {

		}

		//需要进行了加密处理
		byte[] LastChat = null;
		LastChat = encryptor.encrypt(history.getDraft().getBytes());

		String State = history.getAccount().getSessionId();

		ContentValues values = new ContentValues();
		values.put("ContactJID", contactJID);
		values.put("TimeUntilBurn", TimeUntilBurn);
		values.put("LastChat", LastChat);
		values.put("securityContext", securityContext);
		values.put("State", State);

		// Insert comes first. A constraint failure means the contact already has a row, so the
		// same values minus ContactJID update it. Any other exception is only logged.
		try {
			db.insertOrThrow("TableHistory", null, values);
		} catch (SQLiteConstraintException ex) {
			values.remove("ContactJID");
			db.update("TableHistory", values, "ContactJID = ?", new String[] { contactJID });
		} catch (Exception e) {
			Log2.error("error inserting history");
		}
		
		// Pending entries are saved and cleared even when the row write failed with a logged
		// exception.
		messageCache.saveEntries(history.getPendingQueue().iterator(), contactJID);
		history.clearPending();
	}

	
	/**
	 * 第四步 修改、查找 sql 数据库
	 */
	@Override
	public synchronized ChatHistory find(String key) {
		if (encryptor == null)
			throw new IllegalStateException("Encryptor not set");
		SQLiteDatabase db = this.getReadableDatabase();

		SessionState sessionState = null;
		
		ChatHistory history = null;

		Cursor cursor = db.query("TableHistory", null, "ContactJID = ? ", new String[] { key }, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				byte[] encryptedContext = cursor.getBlob(cursor.getColumnIndex("securityContext"));
				byte[] decryptedContext = null;
				if( encryptedContext !=null){
					decryptedContext = encryptor.decrypt(encryptedContext);
					
				}
				
				// A parse failure leaves sessionState null, the same result as a null or
				// undecryptable context.
				if (decryptedContext != null) {
					try {
						SessionState ss = new SessionState();
						ss.fromBytes(decryptedContext);
						sessionState = ss;
					} catch (IOException e) {
					}
				}
				
				byte[] encryptedLastChat = cursor.getBlob(cursor.getColumnIndex("LastChat"));
				byte[] decryptedLastChat = encryptor.decrypt(encryptedLastChat);
				String lastChat = new String(decryptedLastChat);
				
				
				history = new ChatHistory();
				history.setChatId(cursor.getString(cursor.getColumnIndex("ContactJID")));
				history.setLastTimestamp(cursor.getLong(cursor.getColumnIndex("TimeUntilBurn")));
				history.setDraft(lastChat);
				history.setAccount(sessionState);

				// When the stored context was missing or unreadable, a blank SessionState is
				// attached and written back through add. The lock is reentrant, so the nested
				// synchronized call works, and later finds get a parseable context.
				if (history.getAccount() == null) {
					history.setAccount(new SessionState());
					add(history);
				}

				messageCache.loadEntries(history);
			}
		} finally {
			cursor.close();
		}

		return history;
	}

	@Override
	public synchronized Enumeration entries() {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query("TableHistory", new String[] { "ContactJID" }, null, null, null, null, null);

		Vector addresses = new Vector();

		try {
			if (cursor.moveToFirst()) {
				do {
					String jid = cursor.getString(cursor.getColumnIndex("ContactJID"));
					addresses.addElement(new Jid(jid));
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		return addresses.elements();
	}

	
	/**
	 * 第五步 删除记录
	 */
	@Override
	public void remove(String key) {
		// Entries in messageCache are deleted before the history row. Unlike the other methods,
		// remove is not synchronized.
		messageCache.deleteContact(key);
		this.getWritableDatabase().delete("TableHistory", "ContactJID = ?", new String[] { key });
	}

}
