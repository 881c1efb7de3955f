package crypto;

import android.content.ContentValues;
import android.database.Cursor;

import java.nio.charset.StandardCharsets;

import otr.DataEncryptor;

/**
 * Text columns kept encrypted: stored as the encryptor's bytes of the UTF-8 text.
 */
public class EncryptedColumns {

	public static void putString(DataEncryptor encryptor, ContentValues values, String column, String value) {
		if (value == null) {
			values.putNull(column);
		} else {
			values.put(column, encryptor.encrypt(value.getBytes(StandardCharsets.UTF_8)));
		}
	}

	public static String getString(DataEncryptor encryptor, Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		if (index == -1 || cursor.isNull(index)) {
			return null;
		}
		return new String(encryptor.decrypt(cursor.getBlob(index)), StandardCharsets.UTF_8);
	}
}
