package com.melreno.mangga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.Account;
import unnamed.AppConfig;
import xmpp.stream.XmppConnectionTest;

/**
 * The Facebook account, added from Settings, signs in to chat.facebook.com, which stubs/jvm-hosts
 * points at the local prosody; its contact's chat reaches the roster beside the phone account's.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookAccountTest {
	private static final String FACEBOOK = "chat.facebook.com";

	/** The user's side: the phone. */
	private final ConnectionTest app = new ConnectionTest();
	private final Phone phone = app.phone;
	private XmppConnectionTest.Session friend;

	@After
	public void close() {
		if (friend != null) {
			friend.connection.disconnect(2000);
		}
		app.close();
	}

	@Test
	public void aFacebookAccountSignsInFromSettingsAndItsContactsChatShowsInTheRoster() throws Exception {
		String run = Long.toString(System.currentTimeMillis(), 36);
		ConnectionTest.store(XmppConnectionTest.register("62833" + run));
		XmppConnectionTest.prosodyctl("register", "fb" + run, FACEBOOK, XmppConnectionTest.PASSWORD);
		XmppConnectionTest.prosodyctl("register", "friend" + run, FACEBOOK, XmppConnectionTest.PASSWORD);

		phone.launch().menu("Settings").tap("Add Facebook account");
		phone.type("email_field", "fb" + run).type("password_field", "wrong").tap("btnSignInFacebook");
		app.waitForText("Facebook did not accept this username and password.");
		phone.tap("Back").type("password_field", XmppConnectionTest.PASSWORD).tap("btnSignInFacebook");
		app.waitForText("\"fb" + run + "@" + FACEBOOK + "\"");
		List accounts = AppConfig.getInstance().getRoster().getAccountsByType(2);
		assertEquals(1, accounts.size());
		assertEquals(XmppConnectionTest.PASSWORD, ((Account) accounts.get(0)).getPassword());

		phone.back();
		String me = "fb" + run + "@" + FACEBOOK;
		friend = new XmppConnectionTest.Session("friend" + run + "@" + FACEBOOK, XmppConnectionTest.PASSWORD,
				XmppConnectionTest.PORT, FACEBOOK);
		assertTrue(friend.nextEvent().startsWith("connected"));
		friend.befriend(me);
		friend.connection.send("m1", "<message to='" + me + "' type='chat' id='m1'><body>hi from facebook</body></message>", true);
		app.waitForText("last_chat TextView \"hi from facebook\"");
	}
}
