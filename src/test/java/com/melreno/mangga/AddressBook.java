package com.melreno.mangga;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The phone's address book, which Robolectric leaves empty: the contacts provider's data rows
 * (ContactsContract.Data). A query answers the rows of the asked kinds (the selection's MIMETYPE
 * values, or the phone rows for Phone.CONTENT_URI) with the asked columns; the raw contact's id
 * stands for the contact's.
 */
public class AddressBook extends ContentProvider {
	private static final List<String> COLUMNS = Arrays.asList(ContactsContract.Data.RAW_CONTACT_ID,
			ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1, ContactsContract.Data.DATA2,
			ContactsContract.Data.DISPLAY_NAME);
	private final List<Object[]> rows = new ArrayList<Object[]>();
	private int contacts;

	/** Adds a contact as the phone's contacts app does: a StructuredName row and a mobile Phone row. */
	public void add(String name, String number) {
		String id = Integer.toString(++contacts);
		addRow(id, StructuredName.CONTENT_ITEM_TYPE, name, null, name);
		addRow(id, Phone.CONTENT_ITEM_TYPE, number, Phone.TYPE_MOBILE, name);
		getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
	}

	/** A data row: raw contact id, MIMETYPE, DATA1, DATA2 and the contact's display name. */
	public void addRow(Object... row) {
		rows.add(row);
	}

	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		List kinds = uri.equals(Phone.CONTENT_URI) ? Arrays.asList(Phone.CONTENT_ITEM_TYPE) : args == null ? null : Arrays.asList(args);
		MatrixCursor cursor = new MatrixCursor(projection);
		for (Object[] row : rows) {
			if (kinds == null || kinds.contains(row[1])) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					int column = COLUMNS.indexOf(projection[i].equals(ContactsContract.Data.CONTACT_ID) ? COLUMNS.get(0) : projection[i]);
					values[i] = column < 0 ? null : row[column];
				}
				cursor.addRow(values);
			}
		}
		return cursor;
	}

	public boolean onCreate() {
		return true;
	}

	public String getType(Uri uri) {
		return null;
	}

	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
