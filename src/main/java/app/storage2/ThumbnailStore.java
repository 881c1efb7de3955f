/*
 * Persists thumbnail images in SQLite, one row per unique filename key, with the image bytes
 * encrypted by the DataEncryptor passed to setStatus. putContact encodes a Picture to bytes, puts
 * a zero-length header in front and inserts the row, or overwrites the image when the key exists.
 * getContact decrypts the blob, skips the header and decodes the rest back into a Picture. The
 * encryptor must be set before either call, because both use it. onUpgrade runs migrateToV2 only
 * for oldVersion 1, re-encrypting every image inside one transaction.
 */
package app.storage2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import otr.DataEncryptor;

import app.services.ImageUtilLocator;

import codec.barcode.Picture;

import util.ByteUtil;

import unnamed.ContactResolver;
import unnamed.Log2;

public class ThumbnailStore extends SQLiteOpenHelper implements ContactResolver {

    /**
     * Set through setStatus.
     */
    private DataEncryptor encryptor;

    public ThumbnailStore(Context context) {
        super(context, "thumbnail.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Thumbnail (_id INTEGER PRIMARY KEY, "
                        + "filename TEXT,"
                        + "image BLOB"
                        + ");"
        );
        // The unique index on filename is what makes putContact fall back from insert to update.
        db.execSQL("CREATE UNIQUE INDEX UIX_THUMBNAIL_CONTACT ON Thumbnail (filename);");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        if (i == 1) {
            migrateToV2(db);
        }

    }


    private void migrateToV2(SQLiteDatabase db) {
        if (encryptor == null)
            throw new IllegalStateException("Encryptor not set when upgrading to v2");
        final String thumbnailTableOld = "ThumbnailOldTable";
        final String thumbnailTable = "Thumbnail";
        db.beginTransaction();
        try {
        // The new table reuses this index name, and index names are schema-wide, so it is dropped
        // first.
        db.execSQL("DROP INDEX IF EXISTS UIX_THUMBNAIL_CONTACT;");
        //First change tablename
        db.execSQL("ALTER TABLE " + thumbnailTable + " RENAME TO " + thumbnailTableOld + ";");
        //Add the new table
        db.execSQL("CREATE TABLE " + thumbnailTable + " (_id INTEGER PRIMARY KEY, "
                        + "filename TEXT,"
                        + "image BLOB"
                        + ");"
        );
        db.execSQL("CREATE UNIQUE INDEX UIX_THUMBNAIL_CONTACT ON " + thumbnailTable + " (filename);");

        Cursor query = db.query(thumbnailTableOld, null, null, null, null, null, null);
        try {
        if (query.moveToFirst()) {
            do {
                String filename = query.getString(query.getColumnIndex("filename"));
                byte[] image = query.getBlob(query.getColumnIndex("image"));

                ContentValues values = new ContentValues();
                values.put("filename", filename);
                // Each old blob is encrypted byte for byte, with nothing added in front.
                values.put("image", encryptor.encrypt(image));

                try {
                    db.insertOrThrow(thumbnailTable, null, values);
                } catch (SQLiteConstraintException e) {
                    values.remove("filename");
                    db.update(thumbnailTable, values, "filename = ?", new String[]{filename});
                }

            } while (query.moveToNext());
        }
        } finally {
            query.close();
        }
        db.execSQL("DROP TABLE " + thumbnailTableOld + ";");
        // Marked successful only after the old table is dropped, so a failure at any step rolls
        // everything back.
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        Log2.debug("ThumbnailStorage", "Successfully upgrade database to v2");
    }


    @Override
    public synchronized void putContact(String id, Picture thumbnail) {
        SQLiteDatabase db = getWritableDatabase();
        
        byte[] image = app.services.ImageUtilLocator.getImageUtil().toByteArray(thumbnail);
        // Stored behind an empty header, whose 2-byte length (0) getContact skips.
        byte[] bytes = new byte[image.length + 2];
        // A new byte array is zero-filled, so the first two bytes read as header length 0. For
        // example, a 100-byte image becomes 102 bytes with the image at index 2.
        System.arraycopy(image, 0, bytes, 2, image.length);

        ContentValues values = new ContentValues();
        values.put("filename", id);
        values.put("image", encryptor.encrypt(bytes));

        try {
            db.insertOrThrow("Thumbnail", null, values);
        } catch (SQLiteConstraintException e) {
            values.remove("filename");
            // An existing filename keeps its row, and only the encrypted image is replaced.
            db.update("Thumbnail", values, "filename = ?", new String[]{id});
        } catch (Exception e) {
        	// Other failures are logged and not rethrown.
        	Log2.error("failed to insert sql" + e);
        }
    }

    @Override
    public synchronized Picture getContact(String id) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor query = db.query("Thumbnail", null, "filename = ?", new String[]{id}, null, null, null);
        Picture thumbnail = null;
        try {
            if (query.moveToFirst()) {

                byte[] bytes = encryptor.decrypt(query.getBlob(query.getColumnIndex("image")));
                // The stored data starts with a 2-byte header length followed by the header
                int offset = 0;
                // Reads the header length from bytes 0 and 1; for data written by putContact this
                // is 0.
                short headerLength = ByteUtil.readShort(bytes, 0);
                offset += 2;
                // For a 102-byte array with header length 0, decoding starts at index 2 and covers
                // 100 bytes.
                thumbnail = app.services.ImageUtilLocator.getImageUtil().decodeBytesRange(bytes, offset + headerLength, bytes.length - offset - headerLength);
            }
        } finally {
            query.close();
        }
        // Stays null when no row matches the id.
        return thumbnail;
    }

    @Override
    public synchronized void setStatus(DataEncryptor encryptor) {
        // Only stores the encryptor. Being synchronized, the write is visible to the synchronized
        // putContact and getContact.
        this.encryptor = encryptor;
    }
}
