package app.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import app.contacts.Contact;
import app.contacts.ContactNameComparator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import unnamed.AccountManager;
import unnamed.ConnectionHandler;
import unnamed.Pausable;
import util.StringUtils;

/**
 * Reads the device's contacts that have a mobile number, one Contact per raw contact (its id is
 * the uid). Its name is the display name, held as the last name with an empty first name: the
 * callers show the last name first ("last first" in the invite list), and the last name alone
 * when the first is empty. Local numbers are given the country code set with setState: with 62,
 * 0812 becomes +62812.
 */
public class PhoneBookManager implements ConnectionHandler, Pausable {
	private final Context context;
	private int countryCode = -1;

	public PhoneBookManager(Context context) {
		this.context = context;
	}

	/**
	 * While the application is paused its accounts are not polled.
	 */
	public void setPaused(boolean paused) {
		AccountManager.setPolling(!paused);
	}

	@Override
	public void setState(int countryCode) {
		this.countryCode = countryCode;
	}

	@Override
	public SortedSet getContacts() {
		Map names = new HashMap();
		Map numbers = new HashMap();
		Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				new String[] {ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Data.MIMETYPE,
						ContactsContract.Data.DATA1, ContactsContract.Data.DATA2},
				ContactsContract.Data.MIMETYPE + "=? OR " + ContactsContract.Data.MIMETYPE + "=?",
				new String[] {ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
						ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String id = cursor.getString(0);
					if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(cursor.getString(1))) {
						if (cursor.getInt(3) == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE && cursor.getString(2) != null) {
							List list = (List) numbers.get(id);
							if (list == null) {
								list = new ArrayList();
								numbers.put(id, list);
							}
							list.add(withCountryCode(cursor.getString(2)));
						}
					} else {
						// the display name, as the phone shows it
						names.put(id, cursor.getString(2));
					}
				}
			} finally {
				cursor.close();
			}
		}

		SortedSet contacts = new TreeSet(new ContactNameComparator());
		for (Iterator i = numbers.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			String name = (String) names.get(entry.getKey());
			List list = (List) entry.getValue();
			if (!StringUtils.isBlank(name)) {
				contacts.add(new Contact((String) entry.getKey(), "", name, (String[]) list.toArray(new String[list.size()])));
			}
		}
		return contacts;
	}

	private String withCountryCode(String number) {
		String n = number.trim();
		if (n.startsWith("00")) {
			return "+" + n.substring(2);
		}
		if (n.startsWith("0") && countryCode > 0) {
			return "+" + countryCode + n.substring(1);
		}
		return n;
	}
}
