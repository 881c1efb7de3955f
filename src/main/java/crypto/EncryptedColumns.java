package crypto;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.UnsupportedEncodingException;

import otr.DataEncryptor;

/**
 * Text columns kept encrypted: stored as the encryptor's bytes of the UTF-8 text.
 */
public class EncryptedColumns {

	public static void putString(DataEncryptor encryptor, ContentValues values, String column, String value) {
		if (value == null) {
			values.putNull(column);
		} else {
			values.put(column, encryptor.encrypt(utf8(value)));
		}
	}

	public static String getString(DataEncryptor encryptor, Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		if (index == -1 || cursor.isNull(index)) {
			return null;
		}
		try {
			return new String(encryptor.decrypt(cursor.getBlob(index)), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	private static byte[] utf8(String value) {
		try {
			return value.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}
}
