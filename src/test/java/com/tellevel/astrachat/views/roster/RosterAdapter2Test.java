package com.tellevel.astrachat.views.roster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.contacts3.AccountContact;
import app.resources.AppResources.StringIds;
import app.xmpp.stanza.Presence;
import xmpp.stream.Jid;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.Account;
import unnamed.ChatService;
import unnamed.Command;
import unnamed.Contact;

/**
 * The contacts tab: section headers, then each section's contacts with the online ones first,
 * by name; rows follow presence changes and removals, and the search field filters them.
 */
@RunWith(RobolectricTestRunner.class)
public class RosterAdapter2Test {
	private final Command none = new Command() {
		public void execute() {
		}

		public boolean canExecute() {
			return false;
		}
	};
	private RosterAdapter2 roster;
	private Account phone;
	private Account facebook;

	/** An account of the given stored type that shows its offline contacts too. */
	private static Account account(final int storedType, final int id) {
		return new Account() {
			{
				accountType = storedType;
				accountId = id;
				forceConnect = true;
				username = id + "@localhost";
			}
		};
	}

	private static AccountContact contact(Account account, String node, boolean online) {
		Presence presence = online ? Presence.createWithType(Presence.PresenceType.AVAILABLE) : Presence.createUnavailable();
		presence.setAvailable(online);
		return new AccountContact(account, new Contact(new Jid(node + "@localhost"), node), presence);
	}

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		roster = new RosterAdapter2(activity, new ChatService[0], none, none, true,
				new String[] {"label_facebook", "label_allContactsGroup", "no_such_label"}, false);
		phone = account(3, 1);
		facebook = account(2, 2);
	}

	private List shown() {
		shadowOf(Looper.getMainLooper()).idle();
		List items = new ArrayList();
		for (int i = 0; i < roster.getCount(); i++) {
			Object item = roster.getItem(i);
			items.add(item instanceof AccountContact ? ((AccountContact) item).getContactName() : item);
		}
		return items;
	}

	@Test
	public void sectionsComeInOrderWithOnlineContactsFirstByName() {
		roster.onComplete(contact(facebook, "zed", false));
		roster.onComplete(contact(phone, "carl", true));
		roster.onComplete(contact(phone, "amy", false));
		roster.onComplete(contact(phone, "Bob", true));

		assertEquals(list(StringIds.label_allContactsGroup, "Bob", "carl", "amy", StringIds.label_facebook, "zed"), shown());
	}

	@Test
	public void rowsMoveWithPresenceAndGoWhenRemoved() {
		AccountContact amy = contact(phone, "amy", false);
		roster.onComplete(amy);
		roster.onComplete(contact(phone, "bob", true));

		roster.onProgress(amy, contact(phone, "amy", true));
		assertEquals(list(StringIds.label_allContactsGroup, "amy", "bob", StringIds.label_facebook), shown());

		roster.onError(contact(phone, "bob", true));
		roster.onComplete(contact(phone, "amy", true));
		assertEquals(list(StringIds.label_allContactsGroup, "amy", StringIds.label_facebook), shown());
	}

	@Test
	public void theSearchTextKeepsOnlyMatchingContacts() throws Exception {
		roster.onComplete(contact(phone, "carl", true));
		roster.onComplete(contact(phone, "Caroline", false));
		roster.onComplete(contact(phone, "bob", true));

		roster.getFilter().filter("CAR");
		for (int i = 0; i < 100 && roster.getCount() == 5; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(list("carl", "Caroline"), shown());
	}

	private static List list(Object... items) {
		return java.util.Arrays.asList(items);
	}
}
