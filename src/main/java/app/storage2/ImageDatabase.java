/*
 * Stores per-message image bytes in SQLite, keyed by the node part of a contact JID and a packet
 * id, encrypted with EAX under a master key. setMasterKey must run first; without it, loadKey
 * returns null and storeKey throws IllegalStateException. storeKey saves the initialization vector
 * returned by encryptEax beside the ciphertext, and loadKey uses it to decrypt. Rows with an empty
 * vector are returned as stored.
 */
package app.storage2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.security.GeneralSecurityException;

import javax.crypto.spec.SecretKeySpec;

import otr.CipherResult;
import otr.DataEncryptor;
import unnamed.ChatKeyStore;
import unnamed.Log2;
import xmpp.stream.Jid;

public class ImageDatabase extends SQLiteOpenHelper implements ChatKeyStore {
   /**
    * Built from the master key by setMasterKey; null until then.
    */
   private DataEncryptor encryptor;

   public ImageDatabase(Context context) {
      super(context, "ChatImages.db", (SQLiteDatabase.CursorFactory)null, 2);
   }

   @Override
   public synchronized void setMasterKey(SecretKeySpec aesKey) {
      this.encryptor = new DataEncryptor(aesKey);
   }

   @Override
   public void onCreate(SQLiteDatabase db) {
	   db.execSQL("CREATE TABLE Images (_id INTEGER PRIMARY KEY,Contact TEXT,PacketId TEXT,InitializationVector BLOB,EncodedData BLOB);");

	   // The unique (Contact, PacketId) index makes a second insert for the same pair fail, which
	   // storeKey turns into an update.
	   db.execSQL("CREATE UNIQUE INDEX UIX_Images_Contact_PacketId ON Images (Contact,PacketId);");
   }

   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      if(oldVersion == 1) {
         migrateSchema(db);
      }
   }

   private void migrateSchema(SQLiteDatabase db) {
      // Dropping the index before the rename frees its name for the new table's index.
      db.execSQL("DROP INDEX IF EXISTS UIX_Images_Contact_PacketId;");
      db.execSQL("ALTER TABLE Images RENAME TO ImagesOldTable;");
      db.execSQL("CREATE TABLE Images (_id INTEGER PRIMARY KEY,Contact TEXT,PacketId TEXT,InitializationVector BLOB,EncodedData BLOB);");
      db.execSQL("CREATE UNIQUE INDEX UIX_Images_Contact_PacketId ON Images (Contact,PacketId);");
      // Old rows are copied with an empty InitializationVector blob, which loadKey treats as
      // unencrypted data and returns unchanged.
      db.execSQL("INSERT INTO Images (Contact,PacketId,InitializationVector,EncodedData) SELECT Contact,PacketId,X\'\',EncodedData FROM ImagesOldTable;");
      db.execSQL("DROP TABLE ImagesOldTable;");
   }

   @Override
   public synchronized byte[] loadKey(Jid contactJid, String packetId) {
	   byte[] encodedData;
      try {
         if(this.encryptor == null) {
            throw new IllegalStateException("Secret key not set");
         }

         byte[] initializationVector = null;
         encodedData = null;
         SQLiteDatabase db = this.getReadableDatabase();
         // Rows are keyed by getNode(), so JIDs that share a node share the same rows.
         Cursor cursor = db.query("Images", new String[]{"InitializationVector", "EncodedData"},
        		 "Contact = ? AND PacketId = ?", new String[]{contactJid.getNode(), packetId},
        		 (String)null, (String)null, (String)null);
         try {
            // Anything other than exactly one row, including none, leaves encodedData null, and
            // the method returns null.
            if(cursor != null && cursor.getCount() == 1) {
               cursor.moveToFirst();
               initializationVector = cursor.getBlob(cursor.getColumnIndex("InitializationVector"));
               encodedData = cursor.getBlob(cursor.getColumnIndexOrThrow("EncodedData"));
            }
         } finally {
            if(cursor != null) {
               cursor.close();
            }
         }

         // rows without an initialization vector hold unencrypted data and are returned as stored
         if(initializationVector != null && initializationVector.length > 0) {
            CipherResult cipherResult = new CipherResult(encodedData, initializationVector);

            try {
               encodedData = this.encryptor.decryptEax(cipherResult);
            } catch (GeneralSecurityException securityException) {
               // A failed decryption is logged and yields null instead of an exception.
               Log2.error("Failed to decrypt image for contact: " + contactJid.getNode() + " packet: " + packetId,
            		   securityException);
               encodedData = null;
            }
         }
      } catch (Exception e) {
         // The missing-key IllegalStateException and database errors are caught here as well, so
         // failures reach the caller as null.
         Log2.error("Failed to retrieve image", e);
         encodedData = null;
      }

      return encodedData;
   }

   @Override
   public synchronized void storeKey(Jid contactJid, String packetId, byte[] encodedData) {
      // Encryption happens before the table is touched, so an encryption failure is logged and the
      // method returns without writing.
      if(this.encryptor == null) {
         throw new IllegalStateException("Secret key not set");
      }

      SQLiteDatabase db = this.getWritableDatabase();
      CipherResult cipherResult;
      try {
         cipherResult = this.encryptor.encryptEax(encodedData);
      } catch (GeneralSecurityException securityException) {
         Log2.error("Failed to encrypt data for contact: " + contactJid.getNode() + " packet: " + packetId);
         return;
      }

      try {
         ContentValues values = new ContentValues();
         values.put("Contact", contactJid.getNode());
         values.put("PacketId", packetId);
         values.put("InitializationVector", cipherResult.getIv());
         values.put("EncodedData", cipherResult.getData());
         db.insertOrThrow("Images", (String)null, values);
      } catch (SQLiteConstraintException e) {
         // A row for this pair already exists, so its vector and data are replaced together and
         // stay a matching pair.
         ContentValues values = new ContentValues();
         values.put("InitializationVector", cipherResult.getIv());
         values.put("EncodedData", cipherResult.getData());
         db.update("Images", values, "Contact = ? AND PacketId = ?", new String[]{contactJid.getNode(), packetId});
      } catch (Exception e) {
         // Other insert failures are logged and swallowed; the caller is not told that the bytes
         // were not stored.
         Log2.error("Exception inserting sql", e);
      }

   }

   @Override
   public synchronized void removeKey(Jid contactJid) {
	   // Deletes every image of the contact's node, whatever the packet id.
	   SQLiteDatabase db = this.getWritableDatabase();
	   db.delete("Images", "Contact = ?", new String[]{contactJid.getNode()});
   }
}
