package com.melreno.mangga;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.MutableAccount;
import xmpp.stream.XmppConnectionTest;

/** Another application shares a text with the app; the user picks a contact, who receives it. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private final Phone phone = new Phone();
	private XmppConnectionTest.Session friend;

	@After
	public void close() {
		if (friend != null) {
			friend.connection.disconnect(2000);
		}
		phone.close();
	}

	@Test
	public void aSharedTextReachesTheChosenContact() throws Exception {
		String run = Long.toString(System.currentTimeMillis(), 36);
		String me = XmppConnectionTest.register("62811" + run);
		String other = XmppConnectionTest.register("62822" + run);
		ConnectionTest.launchConnected(phone, MutableAccount.createPartnerAccount(), me);
		friend = ConnectionTest.befriend(phone, me, other);

		// the contact picker opens; picking the one contact asks to confirm
		phone.share("text/plain", "look at this", null).tap("62822" + run).tap("send_button");
		String stanza = "";
		while (stanza != null && !stanza.contains("<body>look at this</body>")) {
			phone.waitFor(100);
			stanza = (String) friend.stanzas.poll(20, TimeUnit.SECONDS);
		}
		assertTrue(stanza != null && stanza.contains("from=\"" + me + "/"));
	}
}
