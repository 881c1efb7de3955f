/*
 * Stores one contact's chat items in an SQLite table keyed by contact and packet id, with the
 * message text encrypted, and passes type-specific details to four companion stores. saveEntries
 * writes a batch in one transaction and records an integer model code per row. It calls beginSave
 * and finishSave on every companion store around that write. loadEntries reads the rows back in
 * timestamp order and uses the code to choose which companion store rebuilds each item.
 * setEncryptor must run before any save, any load or a version-1 upgrade, since all three use the
 * encryptor.
 */
package app.storage2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import util.StringUtils;

import java.util.Iterator;
import java.util.Random;

import otr.DataEncryptor;
import unnamed.ChatHistory;
import unnamed.ChatItem;
import unnamed.ChatMessageModel;
import unnamed.ChatMessageModel2;
import unnamed.ChatMessageModel3;
import unnamed.FileTransferModel;
import unnamed.FileTransferRecord;
import unnamed.FileTransferMessage;
import unnamed.EditableMessage;
import unnamed.CallChatMessageModel;
import unnamed.ImageMessageModel;
import unnamed.Log2;
import unnamed.Message;
import unnamed.MessageItem;
import unnamed.MessageDraft;

public class EntryDatabase extends SQLiteOpenHelper {
   /**
    * Next 16-bit suffix for generated packet ids; -1 means not yet seeded, a value the masked
    * counter can never take.
    */
   private static int packetCounter = -1;
   /**
    * Null until setEncryptor; it encrypts the Message column on save and upgrade and decrypts it
    * on load.
    */
   private DataEncryptor encryptor;
   /**
    * Each companion store keeps the extra data of one kind of item under the same contact and
    * packet id as its Entries row.
    */
   private FileTransferStorage chatStore;
   private PictureStorage voiceStore;
   private StickerStorage pictureStore;
   private ChatCallHistoryStore stickerStore;

   public EntryDatabase(Context context) {
      super(context, "ChatEntry.db,null", (SQLiteDatabase.CursorFactory)null, 2);
      chatStore = new FileTransferStorage(context);
      voiceStore = new PictureStorage(context);
      pictureStore = new StickerStorage(context);
      stickerStore = new ChatCallHistoryStore(context);
   }

   @Override
   public void onCreate(SQLiteDatabase db) {
	   // Message is kept as an encrypted blob; model holds the type code chosen in saveEntries and
	   // read back in loadEntries.
	   db.execSQL("CREATE TABLE Entries (_id INTEGER PRIMARY KEY, Message BLOB,IsReceiptWasRequested BOOLEAN,EncryptedMesssage TEXT,DeliveryState INTEGER,MessageBurnAt INTEGER,MillisBeforeBurn INTEGER,timestamp INTEGER,IsFromUser BOOLEAN,ContactJID TEXT,model INT,MessagePacketID TEXT);");
	   // This unique pair makes a repeated insert fail with a constraint error, which saveEntries
	   // and migrateSchema turn into an update of the existing row.
	   db.execSQL("CREATE UNIQUE INDEX UIX_CHAT_ENTRY_CONTACT_PACKET ON Entries (ContactJID,MessagePacketID);");
   }

   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // Only a version-1 database is migrated; any other old version is left unchanged.
      if(oldVersion == 1) {
         this.migrateSchema(db);
      }

   }

   /**
    * Rebuilds Entries so that Message is encrypted. The old table is renamed, the table and index
    * are recreated, and each old row is copied with its Message text encrypted. Everything runs in
    * one transaction, so a failure on any row rolls the upgrade back and leaves the old table in
    * place.
    */
   private void migrateSchema(SQLiteDatabase db) {
      // The upgrade runs when the database is first opened, so setEncryptor must be called before
      // the first getReadableDatabase or getWritableDatabase call, or this throws.
      if(this.encryptor == null) {
         throw new IllegalStateException("ChatEntry - Encryptor not set when upgrading to v2");
      }

      db.beginTransaction();
      try {
      // The index is dropped first because it would keep its name on the renamed table, and the
      // CREATE UNIQUE INDEX below would clash with it.
      db.execSQL("DROP INDEX IF EXISTS UIX_CHAT_ENTRY_CONTACT_PACKET;");
      db.execSQL("ALTER TABLE Entries RENAME TO EntriesOldTable;");
      db.execSQL("CREATE TABLE Entries (_id INTEGER PRIMARY KEY, Message BLOB,IsReceiptWasRequested BOOLEAN,EncryptedMesssage TEXT,DeliveryState INTEGER,MessageBurnAt INTEGER,MillisBeforeBurn INTEGER,timestamp INTEGER,IsFromUser BOOLEAN,ContactJID TEXT,model INT,MessagePacketID TEXT);");
      db.execSQL("CREATE UNIQUE INDEX UIX_CHAT_ENTRY_CONTACT_PACKET ON Entries (ContactJID,MessagePacketID);");
      Cursor cursor = db.query("EntriesOldTable", (String[]) null, (String) null, (String[]) null, (String) null, (String) null, (String) null);
      try {
      if (cursor.moveToFirst()) {
         do {
            String message = cursor.getString(cursor.getColumnIndex("Message"));
            int receiptRequested = cursor.getInt(cursor.getColumnIndex("IsReceiptWasRequested"));
            String encryptedMessage = cursor.getString(cursor.getColumnIndex("EncryptedMesssage"));
            int deliveryState = cursor.getInt(cursor.getColumnIndex("DeliveryState"));
            long burnAt = cursor.getLong(cursor.getColumnIndex("MessageBurnAt"));
            long millisBeforeBurn = cursor.getLong(cursor.getColumnIndex("MillisBeforeBurn"));
            long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
            int fromUser = cursor.getInt(cursor.getColumnIndex("IsFromUser"));
            String contactJid = cursor.getString(cursor.getColumnIndex("ContactJID"));
            int model = cursor.getInt(cursor.getColumnIndex("model"));
            String packetId = cursor.getString(cursor.getColumnIndex("MessagePacketID"));
            ContentValues values = new ContentValues();
            // The old Message value is read as text and turned into bytes before encryption; the
            // other columns are copied unchanged.
            values.put("Message", this.encryptor.encrypt(message.getBytes()));
            values.put("IsReceiptWasRequested", Integer.valueOf(receiptRequested));
            values.put("EncryptedMesssage", encryptedMessage);
            values.put("DeliveryState", Integer.valueOf(deliveryState));
            values.put("MessageBurnAt", Long.valueOf(burnAt));
            values.put("MillisBeforeBurn", Long.valueOf(millisBeforeBurn));
            values.put("timestamp", Long.valueOf(timestamp));
            values.put("IsFromUser", Integer.valueOf(fromUser));
            values.put("model", Integer.valueOf(model));
            values.put("MessagePacketID", packetId);
            values.put("ContactJID", contactJid);

            try {
               db.insertOrThrow("Entries", (String) null, values);
            } catch (SQLiteConstraintException e) {
               // A later old row with the same contact and packet id overwrites the earlier one's
               // data columns instead of aborting the migration; the key columns are removed so
               // only data is rewritten.
               values.remove("ContactJID");
               values.remove("MessagePacketID");
               db.update("Entries", values, "ContactJID = ? AND MessagePacketID = ? ", new String[]{contactJid, packetId});
            }
         } while (cursor.moveToNext());
      }
      } finally {
         cursor.close();
      }

      // The old table is dropped only after every row is copied, still inside the transaction.
      db.execSQL("DROP TABLE EntriesOldTable;");
      db.setTransactionSuccessful();
      } finally {
         db.endTransaction();
      }
      Log2.debug("ChatEntryStore", "Successfully upgrade database to v2");
   }

   /**
    * Writes a batch of chat items for one contact. The runtime type sets the model code:
    * ChatMessageModel 1, FileTransferModel 2, ChatMessageModel2 3, MessageItem 4 and
    * ChatMessageModel3 5. Items of any other type are skipped without a row. Types 2 to 5 also go
    * to their companion store under the same contact and packet id.
    */
   public synchronized void saveEntries(Iterator iterator, String chatId) {
      SQLiteDatabase db = this.getWritableDatabase();
      db.beginTransaction();
      // All four companion stores are opened for saving whether or not the batch holds their type,
      // and all four are finished after the table commit.
      this.chatStore.beginSave();
      this.pictureStore.beginSave();
      this.voiceStore.beginSave();
      this.stickerStore.beginSave();

      while(iterator.hasNext()) {
         ChatItem chatItem = (ChatItem)iterator.next();
         // Message takes getFrom(), IsFromUser takes isOffline(), and the rest take the getters
         // below; loadEntries feeds each column back to the matching builder setter, so both sides
         // must keep the same pairing.
         String message = chatItem.getEntry().getFrom();
         Boolean isFromUser = chatItem.getEntry().isOffline();
         long timestamp = chatItem.getEntry().getTimestamp();
         String messageId = chatItem.getEntry().getId();
         // Example: an entry with an empty id and timestamp 1000 gets an id like 1000-42, which is
         // also its key in the companion store.
         if(StringUtils.isEmpty(messageId)) {
            messageId = createPacketId(timestamp);
         }

         short deliveryState = chatItem.getEntry().getPriority();
         boolean receiptRequested = chatItem.getEntry().isEncrypted();
         String encrypted = chatItem.getEntry().getTo();
         long millisBeforeBurn = chatItem.getEntry().getStartTime();
         long burnAt = chatItem.getEntry().getExpireTime();
         // burned messages are stored without content
         if(Message.now() > burnAt) {
            // Any burnAt earlier than Message.now() counts; both texts are blanked, and the empty
            // Message is still encrypted before storing.
            message = "";
            encrypted = "";
         }

         ContentValues contentValues = new ContentValues();
         contentValues.put("Message", this.encryptor.encrypt(message.getBytes()));
         contentValues.put("IsReceiptWasRequested", Boolean.valueOf(receiptRequested));
         contentValues.put("EncryptedMesssage", encrypted);
         contentValues.put("DeliveryState", Short.valueOf(deliveryState));
         contentValues.put("MessageBurnAt", Long.valueOf(burnAt));
         contentValues.put("MillisBeforeBurn", Long.valueOf(millisBeforeBurn));
         contentValues.put("timestamp", Long.valueOf(timestamp));
         contentValues.put("IsFromUser", isFromUser);
         contentValues.put("MessagePacketID", messageId);
         contentValues.put("ContactJID", chatId);
         // The order of these instanceof checks decides the code for an object that matches more
         // than one type.
         if(chatItem instanceof ChatMessageModel) {
        	 contentValues.put("model", Integer.valueOf(1));
         } else if(chatItem instanceof ChatMessageModel2) {
        	 contentValues.put("model", Integer.valueOf(3));
        	 this.voiceStore.savePicture(chatItem, chatId, messageId);
         } else if(chatItem instanceof MessageItem) {
        	 contentValues.put("model", Integer.valueOf(4));
        	 pictureStore.saveSticker(chatItem, chatId, messageId);
         } else if(chatItem instanceof FileTransferModel) {
        	 contentValues.put("model", Integer.valueOf(2));
        	 chatStore.saveTransfer(chatItem, chatId, messageId);
         } else {
	         if(!(chatItem instanceof ChatMessageModel3)) {
	        	 // Skipping happens before the insert, so an item of an unknown type leaves no row
	        	 // and no companion-store entry.
	        	 continue;
	         }
	    	 contentValues.put("model", Integer.valueOf(5));
	    	 this.stickerStore.saveCallHistory(chatItem, chatId, messageId);
         }

         try {
            db.insertOrThrow("Entries", (String)null, contentValues);
         } catch (SQLiteConstraintException ex) {
            contentValues.remove("MessagePacketID");
            contentValues.remove("ContactJID");
            db.update("Entries", contentValues, "ContactJID = ? AND MessagePacketID = ? ",
            		new String[]{chatId, messageId});
         }
      }

      db.setTransactionSuccessful();
      db.endTransaction();
      // This closes the helper's database right after the commit; the next call reopens it through
      // getWritableDatabase.
      this.close();
      this.voiceStore.finishSave();
      this.pictureStore.finishSave();
      this.chatStore.finishSave();
      this.stickerStore.finishSave();
   }

   public synchronized void setEncryptor(DataEncryptor encryptor) {
      this.encryptor = encryptor;
      chatStore.setEncryptor(encryptor);
      pictureStore.setEncryptor(encryptor);
      voiceStore.setEncryptor(encryptor);
   }

   /**
    * Rebuilds a contact's history. Each row becomes a Message built from its columns, and the
    * model code picks the wrapper and companion store used to add it to chatHistory. Codes 1 and
    * -1 need no companion store.
    */
   public synchronized void loadEntries(ChatHistory chatHistory) {
	   boolean receiptRequested;
	   boolean fromUser;
	   String packetId;
	   int model;
	   Message message;
	   SQLiteDatabase db = getReadableDatabase();
	   // Rows are ordered by timestamp ascending, so getOrAddModel receives them oldest first.
	   Cursor cursor = db.query("Entries", (String[])null, "ContactJID = ?", new String[]{chatHistory.getChatId()},
			   (String)null, (String)null, "timestamp");

      try {
         if(cursor.moveToFirst()) {

            do {
               receiptRequested = cursor.getInt(cursor.getColumnIndex("IsReceiptWasRequested")) != 0;
               fromUser = cursor.getInt(cursor.getColumnIndex("IsFromUser")) != 0;
               packetId = cursor.getString(cursor.getColumnIndex("MessagePacketID"));
               model = cursor.getInt(cursor.getColumnIndex("model"));
               // Decryption reverses the encryption applied in saveEntries and migrateSchema; any
               // exception here is caught below and stops the load.
               message = (new Message.MessageBuilder()).setFrom(new String(this.encryptor.decrypt(cursor.getBlob(cursor.getColumnIndex("Message"))))).
            		   setEncrypted(receiptRequested).setTo(cursor.getString(cursor.getColumnIndex("EncryptedMesssage"))).
            		   setPriority(cursor.getShort(cursor.getColumnIndex("DeliveryState"))).
            		   setExpireTime(cursor.getLong(cursor.getColumnIndex("MessageBurnAt"))).
            		   setStartTime(cursor.getLong(cursor.getColumnIndex("MillisBeforeBurn"))).
            		   setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp"))).setOffline(fromUser).setId(packetId).build();
               if(model == 1 || model == -1) {
                  FileTransferMessage parser = new FileTransferMessage(message);
                  chatHistory.getOrAddModel(new MessageDraft(parser));
               } else if(model == 2) {
                  FileTransferModel transfer = chatStore.loadTransfer(message, chatHistory.getChatId(), packetId);
                  chatHistory.getOrAddModel(new FileTransferRecord(transfer));
               } else if(model == 3) {
                  ChatMessageModel2 picture = this.voiceStore.loadPicture(message, chatHistory.getChatId(), packetId);
                  chatHistory.getOrAddModel(new ImageMessageModel(picture));
               } else if(model == 4) {
                  MessageItem sticker = this.pictureStore.loadSticker(message, chatHistory.getChatId(), packetId);
                  chatHistory.getOrAddModel(new EditableMessage(sticker));
               } else {
                  // An unknown code throws, and the catch below only logs it. Rows read before it
                  // stay in chatHistory, the remaining rows are not read, and clearPending is not
                  // called.
                  if(model != 5) {
                     throw new IllegalStateException("ChatEntryStore model not found for type " + model);
                  }

                  ChatMessageModel3 callHistory = this.stickerStore.loadCallHistory(message, chatHistory.getChatId(), packetId);
                  chatHistory.getOrAddModel(new CallChatMessageModel(callHistory));
               }
            } while(cursor.moveToNext());

            // Runs only when the query returned at least one row and every row was added without
            // an exception.
            chatHistory.clearPending();
         }
      } catch (Exception ex) {
         // Every failure, from decryption to a companion store, ends the load with a debug log;
         // callers get no error.
         Log2.debug("ChatEntryStore", "Catch exception when loading " + ex.getMessage());
      } finally {
    	  cursor.close();
      }

   }

   // packet id from the timestamp and a 16-bit counter that starts at a random value
   private static synchronized String createPacketId(long timestamp) {
      // Seeded on first use with a random value from 0 to 65535; the static lock keeps concurrent
      // callers from getting the same suffix.
      if(packetCounter == -1) {
         packetCounter = (new Random()).nextInt() & '\uffff';
      }

      StringBuffer buffer = (new StringBuffer()).append(timestamp).append('-').append(packetCounter);
      // The counter wraps within 16 bits: with counter 65535 and timestamp 1000 the id is
      // 1000-65535, and the next call uses 0.
      packetCounter = ++packetCounter & '\uffff';
      return buffer.toString();
   }

   /**
    * Clears the companion stores first and then the Entries rows, as separate operations with no
    * shared transaction.
    */
   public synchronized void deleteContact(String contactId) {
      if(this.chatStore != null) {
         this.chatStore.deleteForContact(contactId);
      }

      if(this.voiceStore != null) {
         this.voiceStore.deleteForContact(contactId);
      }

      if(this.pictureStore != null) {
         this.pictureStore.deleteForContact(contactId);
      }

      if(this.stickerStore != null) {
         this.stickerStore.deleteForContact(contactId);
      }

      SQLiteDatabase db = this.getWritableDatabase();
      db.delete("Entries", "ContactJID = ?", new String[]{contactId});
   }

}
