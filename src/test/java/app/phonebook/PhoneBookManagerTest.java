package app.phonebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import app.contacts.Contact;

import java.util.Iterator;
import java.util.SortedSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Reading the device phonebook for the roster and the invite list.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneBookManagerTest {
	/** The device's contacts provider, answering with the rows a test gives it. */
	public static class Contacts extends ContentProvider {
		static MatrixCursor data;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return data;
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

	@Test
	public void contactsWithAMobileNumberAreReadWithTheCountryCodeAdded() {
		Context context = RuntimeEnvironment.getApplication();
		MatrixCursor data = new MatrixCursor(new String[] {ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Data.MIMETYPE,
				ContactsContract.Data.DATA1, ContactsContract.Data.DATA2, ContactsContract.Data.DATA3});
		data.addRow(new Object[] {"7", StructuredName.CONTENT_ITEM_TYPE, "Ann Lee", "Ann", "Lee"});
		data.addRow(new Object[] {"7", Phone.CONTENT_ITEM_TYPE, "0812 3456 789", Phone.TYPE_MOBILE, null});
		data.addRow(new Object[] {"7", Phone.CONTENT_ITEM_TYPE, "0215550000", Phone.TYPE_HOME, null});
		data.addRow(new Object[] {"7", Phone.CONTENT_ITEM_TYPE, "00447700900123", Phone.TYPE_MOBILE, null});
		data.addRow(new Object[] {"8", StructuredName.CONTENT_ITEM_TYPE, "Bob", null, null});
		data.addRow(new Object[] {"8", Phone.CONTENT_ITEM_TYPE, "+62811000000", Phone.TYPE_MOBILE, null});
		data.addRow(new Object[] {"9", StructuredName.CONTENT_ITEM_TYPE, "Home Only", "Home", "Only"});
		data.addRow(new Object[] {"9", Phone.CONTENT_ITEM_TYPE, "0217770000", Phone.TYPE_HOME, null});
		Contacts.data = data;
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);

		PhoneBookManager phonebook = new PhoneBookManager(context);
		phonebook.setState(62);
		SortedSet contacts = phonebook.getContacts();

		assertEquals(2, contacts.size());
		Iterator i = contacts.iterator();
		Contact ann = (Contact) i.next();
		assertEquals("7", ann.uid);
		assertEquals("Ann Lee", ann.displayName);
		assertArrayEquals(new String[] {"+62812 3456 789", "+447700900123"}, ann.mobileNumbers);
		Contact bob = (Contact) i.next();
		assertEquals("Bob", bob.displayName);
		assertArrayEquals(new String[] {"+62811000000"}, bob.mobileNumbers);
	}
}
