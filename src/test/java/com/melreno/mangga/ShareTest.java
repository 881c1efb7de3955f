package com.melreno.mangga;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xmpp.stream.XmppConnectionTest;

/** Another application shares a text with the app; the user picks a contact, who receives it. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private final ConnectionTest app = new ConnectionTest();
	private XmppConnectionTest.Session friend;

	@After
	public void close() {
		if (friend != null) {
			friend.connection.disconnect(2000);
		}
		app.close();
	}

	@Test
	public void aSharedTextReachesTheChosenContact() throws Exception {
		String run = Long.toString(System.currentTimeMillis(), 36);
		String me = XmppConnectionTest.register("62811" + run);
		String other = XmppConnectionTest.register("62822" + run);
		app.signIn(me);
		// a contact who is subscribed to and available
		friend = new XmppConnectionTest.Session(other, XmppConnectionTest.PASSWORD, XmppConnectionTest.PORT);
		friend.befriend(me);
		app.waitForText("presence TextView \"Available\"");

		// the contact picker opens; picking the one contact asks to confirm
		app.phone.share("text/plain", "look at this", null).tap("62822" + run).tap("send_button");
		String stanza = friend.nextStanzaContaining("<body>look at this</body>");
		assertTrue(stanza != null && stanza.contains("from=\"" + me + "/"));
	}
}
