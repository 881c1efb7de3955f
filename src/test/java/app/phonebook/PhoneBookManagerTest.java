package app.phonebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import app.contacts.Contact;

import com.melreno.mangga.AddressBook;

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
	@Test
	public void contactsWithAMobileNumberAreReadWithTheCountryCodeAdded() {
		AddressBook book = Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		book.addRow("7", StructuredName.CONTENT_ITEM_TYPE, "Ann Lee", "Ann", "Ann Lee");
		book.addRow("7", Phone.CONTENT_ITEM_TYPE, "0812 3456 789", Phone.TYPE_MOBILE, "Ann Lee");
		book.addRow("7", Phone.CONTENT_ITEM_TYPE, "0215550000", Phone.TYPE_HOME, "Ann Lee");
		book.addRow("7", Phone.CONTENT_ITEM_TYPE, "00447700900123", Phone.TYPE_MOBILE, "Ann Lee");
		book.addRow("8", StructuredName.CONTENT_ITEM_TYPE, "Bob", "Bob", "Bob");
		book.addRow("8", Phone.CONTENT_ITEM_TYPE, "+62811000000", Phone.TYPE_MOBILE, "Bob");
		book.addRow("9", StructuredName.CONTENT_ITEM_TYPE, "Home Only", "Home", "Home Only");
		book.addRow("9", Phone.CONTENT_ITEM_TYPE, "0217770000", Phone.TYPE_HOME, "Home Only");
		book.addRow("10", Phone.CONTENT_ITEM_TYPE, "0812000000", Phone.TYPE_MOBILE, null);

		PhoneBookManager phonebook = new PhoneBookManager(RuntimeEnvironment.getApplication());
		phonebook.setState(62);
		SortedSet contacts = phonebook.getContacts();

		assertEquals(2, contacts.size());
		Iterator i = contacts.iterator();
		Contact ann = (Contact) i.next();
		assertEquals("7", ann.uid);
		// the display name, as the last name: the invite list shows "last first"
		assertEquals("", ann.firstName);
		assertEquals("Ann Lee", ann.lastName);
		assertEquals("Ann Lee", ann.displayName);
		assertArrayEquals(new String[] {"+62812 3456 789", "+447700900123"}, ann.mobileNumbers);
		Contact bob = (Contact) i.next();
		assertEquals("Bob", bob.displayName);
		assertArrayEquals(new String[] {"+62811000000"}, bob.mobileNumbers);
	}
}
