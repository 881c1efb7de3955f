package app.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.xmpp.stanza.BlockListIq;
import app.xmpp.stanza.Presence;
import app.xmpp.stanza.RosterIq;
import app.xmpp.stanza.RosterItem;
import unnamed.ChatItem;
import unnamed.Message;
import xmpp.stream.Jid;

/** What the app writes for a message, a presence and a roster reads back the same. */
@RunWith(RobolectricTestRunner.class)
public class StanzaCodecTest {

	@Test
	public void messageRoundTrips() {
		ChatItem sent = (ChatItem) StanzaCodec.parseOutgoing("<message xmlns='jabber:client' id='m1'"
				+ " to='bob@localhost/phone' type='chat'><body>caf\u00e9 &amp; &lt;tea&gt;</body>"
				+ "<thread>t1</thread><request xmlns='urn:xmpp:receipts'/></message>");
		Message back = ((ChatItem) StanzaCodec.parseOutgoing(StanzaCodec.encodeMessage(sent))).getEntry();

		assertEquals("m1", back.getId());
		assertEquals("bob@localhost/phone", back.getFromJid().toString());
		assertEquals(Message.MessageType.CHAT, back.getMessageType());
		assertEquals("caf\u00e9 & <tea>", back.getSender());
		assertEquals("t1", back.getThread());
		assertTrue(back.isEncrypted());
	}

	@Test
	public void presenceRoundTrips() {
		Presence sent = (Presence) StanzaCodec.parseOutgoing("<presence xmlns='jabber:client' id='p1'"
				+ " to='bob@localhost'><show>away</show><status>at lunch</status><priority>5</priority>"
				+ "<nick xmlns='http://jabber.org/protocol/nick'>Budi</nick></presence>");
		Presence back = (Presence) StanzaCodec.parseOutgoing(StanzaCodec.presenceToXml(sent));

		assertEquals("p1", back.getPacketId());
		assertEquals("bob@localhost", back.getFrom().toString());
		assertEquals(Presence.Show.fromValue("away"), back.getShow());
		assertEquals("at lunch", back.getStatus());
		assertEquals(5, back.getPriority());
		assertEquals("Budi", back.getLanguage());
	}

	@Test
	public void rosterRoundTrips() {
		RosterIq sent = (RosterIq) StanzaCodec.parseOutgoing("<iq xmlns='jabber:client' id='r1' type='set'"
				+ " to='localhost'><query xmlns='jabber:iq:roster' ver='7'><item jid='ann@localhost'"
				+ " name='Ann' subscription='both'><group>Family</group><group>Work</group></item>"
				+ "<item jid='cy@localhost' subscription='none' ask='subscribe'/></query></iq>");
		RosterIq back = (RosterIq) StanzaCodec.parseOutgoing(StanzaCodec.rosterToXml(sent));

		assertEquals("7", back.getVersion());
		assertEquals(2, back.getItems2().size());
		RosterItem ann = (RosterItem) back.getItems2().get(0);
		assertEquals("ann@localhost", ann.getJid().toString());
		assertEquals("Ann", ann.getName());
		assertTrue(ann.isSubscribedTo() && ann.isSubscribedFrom());
		assertEquals(Arrays.asList("Family", "Work"), ann.getGroups());
		RosterItem cy = (RosterItem) back.getItems2().get(1);
		assertTrue(cy.isAskSubscribe() && !cy.isSubscribedTo());
	}

	@Test
	public void aNickAndBurnTimeInAMessageAndAPrivacyListAfterWhitespaceAreRead() {
		Message message = ((ChatItem) StanzaCodec.parseIncoming("<message xmlns='jabber:client' id='m2'"
				+ " from='ann@localhost' type='normal'><body>hi</body>"
				+ "<burn xmlns='http://mangga.me/protocol/burn' timeTillBurn='30'/>"
				+ "<burn xmlns='http://mangga.me/protocol/burn' burnAt='1700000000000'/>"
				+ "<nick xmlns='http://jabber.org/protocol/nick'>Budi</nick></message>")).getEntry();
		assertEquals("Budi", message.getHtml());
		assertEquals(1700000000000L, message.getExpireTime());

		BlockListIq privacy = (BlockListIq) StanzaCodec.parseIncoming("<iq xmlns='jabber:client' id='b1'"
				+ " type='result'>\n  <query xmlns='jabber:iq:privacy'><list name='blocked'>"
				+ "<item type='jid' value='cy@localhost' action='deny' order='1'/></list></query></iq>");
		assertEquals(Collections.singleton(new Jid("cy@localhost")), privacy.getBlockedJids());
	}
}
