package com.melreno.mangga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xmpp.stream.XmppConnectionTest;

/**
 * Two contacts on prosody chat with the user at once: each one's messages reach its own chat and
 * Chats with their unread count, and get receipts; the user's reply reaches each contact.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoChatsTest {
	/** The user's side: the phone, signed in. */
	private final ConnectionTest app = new ConnectionTest();
	private final XmppConnectionTest.Session[] contacts = new XmppConnectionTest.Session[2];

	@After
	public void close() {
		for (XmppConnectionTest.Session contact : contacts) {
			if (contact != null) {
				contact.connection.disconnect(2000);
			}
		}
		app.close();
	}

	@Test
	public void twoContactsChatWithTheUserAtOnce() throws Exception {
		String run = Long.toString(System.currentTimeMillis(), 36);
		String me = XmppConnectionTest.register("62833" + run);
		app.signIn(me);

		String[] names = {"62844" + run, "62855" + run};
		for (int c = 0; c < 2; c++) {
			String jid = XmppConnectionTest.register(names[c]);
			contacts[c] = new XmppConnectionTest.Session(jid, XmppConnectionTest.PASSWORD, XmppConnectionTest.PORT);
			assertEquals("connected " + jid + "/test", contacts[c].nextEvent());
			contacts[c].befriend(me);
			app.waitForText("nickname TextView \"" + names[c] + "\"");
		}
		// the first contact sends one message, the second two; each gets a receipt
		for (int c = 0; c < 2; c++) {
			for (int m = 0; m <= c; m++) {
				contacts[c].connection.send("m" + m, "<message to='" + me + "' type='chat' id='m" + c + m + "'><body>"
						+ names[c] + " says " + m + "</body></message>", true);
				assertNotNull("receipt of m" + c + m, contacts[c].nextStanzaContaining("id=\"m" + c + m + "\""));
			}
		}
		app.waitForText("last_chat TextView \"" + names[1] + " says 1\"");
		String chats = app.phone.screen();
		for (int c = 0; c < 2; c++) {
			// the row's last message, its time, then its unread count
			String row = "last_chat TextView \"" + names[c] + " says " + c + "\"\n.*\nunread_chat TextView \"" + (c + 1) + "\"";
			assertTrue(chats, Pattern.compile(row).matcher(chats).find());
		}
		assertFalse(chats, chats.contains("Disconnected"));

		// each chat opens from its row and takes the window's focus; the reply reaches its contact
		for (int c = 0; c < 2; c++) {
			app.phone.tap(names[c] + " says " + c).type("chat_message_compose_field", "hi " + names[c]).tap("btnSend");
			String reply = contacts[c].nextStanzaContaining("<body>hi " + names[c] + "</body>");
			assertTrue(reply, reply != null && reply.contains("from=\"" + me + "/"));
			// a message that arrives while the chat is in view is read at once
			contacts[c].connection.send("r", "<message to='" + me + "' type='chat' id='r" + c + "'><body>seen?</body></message>", true);
			app.waitForText("chat_message TextView \"seen?\"");
			String read = contacts[c].nextStanzaContaining("urn:xmpp:readreceipts");
			assertTrue(read, read != null && read.contains("id=\"r" + c + "\""));
			app.phone.back();
		}
	}
}
