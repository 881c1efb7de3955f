package app.phonebook;

import android.content.Context;

import app.contacts.Contact;
import closing.OutputStream2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.Contact2;
import unnamed.PhoneNumber;
import unnamed.ServiceCallback;

/**
 * Writes the device's phonebook into the contact repository's store: each contact with its mobile
 * numbers, in records of at most 4096 bytes. A number that the last sync found registered, for the
 * same contact, stays marked so until the next lookup.
 */
public class PhonebookImport implements ServiceCallback {
	private static final int RECORD_SIZE = 4096;

	private final Context context;
	private Map previous;
	private OutputStream2 store;
	private int countryCode;

	public PhonebookImport(Context context) {
		this.context = context;
	}

	@Override
	public void onData(Map contacts) {
		previous = contacts;
	}

	@Override
	public void onResponse(OutputStream2 store) {
		this.store = store;
	}

	@Override
	public void onProgress(int countryCode) {
		this.countryCode = countryCode;
	}

	@Override
	public void perform() throws Throwable {
		PhoneBookManager phonebook = new PhoneBookManager(context);
		phonebook.setState(countryCode);
		byte[] record = new byte[RECORD_SIZE];
		byte[] entry = new byte[RECORD_SIZE];
		int length = 0;
		for (Iterator i = phonebook.getContacts().iterator(); i.hasNext();) {
			Contact contact = (Contact) i.next();
			Contact2 old = previous == null ? null : (Contact2) previous.get(contact.uid);
			List phones = new ArrayList();
			for (int n = 0; n < contact.mobileNumbers.length; n++) {
				phones.add(new PhoneNumber(contact.mobileNumbers[n], wasActive(old, contact.mobileNumbers[n])));
			}
			int size = new Contact2(contact.uid, contact.firstName, contact.lastName, phones).write(entry, 0);
			if (length + size > RECORD_SIZE) {
				store.addRecord(record, 0, length);
				length = 0;
			}
			System.arraycopy(entry, 0, record, length, size);
			length += size;
		}
		if (length > 0) {
			store.addRecord(record, 0, length);
		}
	}

	private static boolean wasActive(Contact2 old, String number) {
		if (old != null) {
			for (Iterator i = old.getPhones().iterator(); i.hasNext();) {
				PhoneNumber phone = (PhoneNumber) i.next();
				if (phone.getPhone().equals(number)) {
					return phone.isActive();
				}
			}
		}
		return false;
	}
}
