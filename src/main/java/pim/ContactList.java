package pim;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The device's contacts with their phone numbers, read from the contacts provider when the list is
 * opened. Names are given as family, given and display name, the parts PIM puts at 0, 1 and 2.
 */
public class ContactList {
	private final Vector contacts = new Vector();
	private boolean closed;

	ContactList(Context context) throws PimException {
		Cursor cursor;
		try {
			cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
							ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
		} catch (SecurityException e) {
			throw new PimException(e.getMessage());
		}
		if (cursor == null) {
			return;
		}
		Map byId = new LinkedHashMap();
		try {
			while (cursor.moveToNext()) {
				Long id = Long.valueOf(cursor.getLong(0));
				Contact contact = (Contact) byId.get(id);
				if (contact == null) {
					String displayName = cursor.getString(1);
					contact = new Contact(new String[] {null, displayName, displayName});
					byId.put(id, contact);
					contacts.addElement(contact);
				}
				contact.addNumber(cursor.getString(2));
			}
		} finally {
			cursor.close();
		}
	}

	public Enumeration items() throws PimException {
		if (closed) {
			throw new PimException("list closed");
		}
		return contacts.elements();
	}

	public boolean isSupportedField(int field) {
		return field == Contact.NAME || field == Contact.TEL;
	}

	public boolean isSupportedArrayElement(int field, int element) {
		return field == Contact.NAME && element >= 0 && element <= 2;
	}

	public void close() throws PimException {
		closed = true;
	}
}
