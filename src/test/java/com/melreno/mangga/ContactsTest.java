package com.melreno.mangga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.Account;
import unnamed.AccountManager;
import unnamed.AppConfig;
import unnamed.ConnectionTracker;
import unnamed.MutableAccount;
import xmpp.stream.XmppConnectionTest;

/**
 * A contact is added by phone number, is still shown when the roster is built again from the
 * stored contacts, is reached from a new chat by its name, and is blocked; against prosody and the
 * web services' stand-in, whose subscriber check knows the numbers registered through it.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	private final Phone phone = new Phone();
	private XmppConnectionTest.Session friend;

	@After
	public void close() {
		if (friend != null) {
			friend.connection.disconnect(2000);
		}
		phone.close();
	}

	private void waitForText(String text) {
		assertTrue(phone.screen(), phone.waitForText(text, 10000));
	}

	private void search(String number) {
		phone.tap("Add contact").type("addContactPhoneNumber", number).tap("btnSearch");
	}

	@Test
	public void aContactAddedByNumberStaysAfterAReloadIsReachedFromANewChatAndIsBlocked() throws Exception {
		String run = Integer.toString(10000000 + new Random().nextInt(90000000));
		String me = "62811" + run + "@localhost";
		String other = "62812" + run;
		MutableAccount saved = MutableAccount.createPartnerAccount();
		saved.setUsername(me);
		saved.setPassword(PhonebookSyncTest.registerAtWebServices("62811" + run));
		saved.setCountryCode(62);
		AppConfig.getInstance().getRoster().saveAccount(saved);
		String password = PhonebookSyncTest.registerAtWebServices(other);

		phone.launch();
		Account account = AppConfig.getInstance().getFirstAccount();
		ConnectionTracker tracker = AccountManager.getPresence(account);
		for (int i = 0; i < 150 && tracker.getState(account) != ConnectionTracker.ConnectionState.CONNECTED; i++) {
			phone.waitFor(100);
		}
		friend = new XmppConnectionTest.Session(other + "@localhost", password, XmppConnectionTest.PORT);
		assertEquals("connected " + other + "@localhost/test", friend.nextEvent());
		friend.connection.send("p1", "<presence id='p1'/>", true);

		// a number too short to be valid keeps Search off; one that nobody registered is offered an
		// invitation, which the phone's SMS app sends through the gateway
		phone.tap("Add contact").type("addContactPhoneNumber", "812");
		assertFalse(phone.find("btnSearch").isClickable());
		phone.back();
		search("852" + run);
		waitForText("does not use the app yet");
		phone.tap("OK").back();
		String invitation = PhonebookSyncTest.get("/sms/sent?to=%2B62852" + run);
		assertTrue(invitation, invitation.contains("invites you"));

		// a registered number is found and added under the name given; the contact accepts and asks back
		search(other.substring(2));
		waitForText("btnAdd");
		phone.type("addAlias", "Sari").tap("btnAdd");
		assertNotNull(friend.nextStanzaContaining("type=\"subscribe\""));
		friend.connection.send("s1", "<presence to='" + me + "' type='subscribed' id='s1'/>", true);
		friend.connection.send("s2", "<presence to='" + me + "' type='subscribe' id='s2'/>", true);
		friend.connection.send("p2", "<presence id='p2'/>", true);
		waitForText("nickname TextView \"Sari\"");
		search(other.substring(2));
		waitForText("already one of your contacts");
		phone.tap("OK").back();

		// the mutual contact is still there when the roster is built again from the stored contacts
		phone.close();
		phone.launch();
		waitForText("nickname TextView \"Sari\"");

		// a new chat finds the contact by a part of its name, and the message reaches it
		AutoCompleteTextView recipient = (AutoCompleteTextView) phone.tap("New chat").type("recipient_field", "Sar").find("recipient_field");
		for (int i = 0; i < 100 && recipient.getAdapter().getCount() != 1; i++) {
			phone.waitFor(100);
		}
		// the suggestions came after the typing: the field drops them down, as at the next key
		recipient.showDropDown();
		phone.waitFor(100).tap("Sari").type("chat_message_compose_field", "hello Sari");
		// the chat's history loads in the background, and until it has, Send keeps the text
		TextView compose = (TextView) phone.find("chat_message_compose_field");
		for (int i = 0; i < 50 && compose.length() > 0; i++) {
			phone.tap("btnSend").waitFor(100);
		}
		assertNotNull(friend.nextStanzaContaining("<body>hello Sari</body>"));
		phone.back();

		// blocked, the contact's messages are refused by the server and no longer reach the user
		phone.hold("Sari").tap("option_block").tap("OK");
		phone.waitFor(2000);
		friend.connection.send("m2", "<message to='" + me + "' type='chat' id='m2'><body>still there?</body></message>", true);
		String refused = friend.nextStanzaContaining("id=\"m2\"");
		assertTrue(refused, refused.contains("type=\"error\"") && refused.contains("service-unavailable"));
		phone.waitFor(1000);
		assertFalse(phone.screen(), phone.screen().contains("still there?"));
	}
}
