package otr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.spongycastle.util.encoders.Base64;

import unnamed.Messages;
import unnamed.SessionState;

/**
 * Two chats, each with the project's SessionState and OtrSession, joined by a wire that the test
 * delivers in order (AppConfig, read by SessionState, looks up its texts through Messages).
 */
@RunWith(RobolectricTestRunner.class)
public class OtrSessionTest {

	private final LinkedList<Object[]> wire = new LinkedList<Object[]>();
	private Side alice;
	private Side bob;

	@Before
	public void setUp() throws Exception {
		alice = new Side(newKeyPair(), null);
		bob = new Side(newKeyPair(), null);
		alice.peer = bob;
		bob.peer = alice;
	}

	@Test
	public void twoSessionsCompleteTheAkeAndExchangeEncryptedMessagesBothWays() throws Exception {
		alice.session.startOtr();
		pump();

		assertEquals("encrypted", alice.state.getSessionId());
		assertEquals("encrypted", bob.state.getSessionId());
		assertArrayEquals(sha1(bob.longTerm.getPublic().getEncoded()), alice.state.getRemotePublicKeyData());
		assertArrayEquals(sha1(alice.longTerm.getPublic().getEncoded()), bob.state.getRemotePublicKeyData());

		assertTrue(alice.session.sendMessage("hello bob", new byte[] {1, 2, 3}, null));
		assertFalse(((String) wire.getFirst()[1]).contains("hello"));
		pump();
		assertEquals("hello bob", bob.last());
		assertArrayEquals(new byte[] {1, 2, 3}, bob.extras.get(bob.extras.size() - 1));

		// every reply moves both sides on to new DH keys
		assertTrue(bob.session.sendMessage("hi alice", null, null));
		pump();
		assertEquals("hi alice", alice.last());
		alice.session.sendMessage("second", null, null);
		pump();
		assertEquals("second", bob.last());
		bob.session.sendMessage("second reply", null, null);
		pump();
		assertEquals("second reply", alice.last());
	}

	@Test
	public void anExtraOfTwoHundredBytesArrivesWhole() throws Exception {
		encrypt();
		byte[] extra = new byte[200];
		for (int i = 0; i < extra.length; i++) {
			extra[i] = (byte) (i + 1);
		}

		assertTrue(alice.session.sendMessage("with a long extra", extra, null));
		pump();
		assertEquals("with a long extra", bob.last());
		assertArrayEquals(extra, bob.extras.get(bob.extras.size() - 1));
	}

	@Test
	public void bothSidesStartingAtOnceStillAgree() throws Exception {
		alice.session.startOtr();
		bob.session.startOtr();
		pump();

		assertEquals("encrypted", alice.state.getSessionId());
		assertEquals("encrypted", bob.state.getSessionId());
		bob.session.sendMessage("both", null, null);
		pump();
		assertEquals("both", alice.last());
		alice.session.sendMessage("ways", null, null);
		pump();
		assertEquals("ways", bob.last());
	}

	@Test
	public void anEncryptedSessionResumesFromItsStoredState() throws Exception {
		encrypt();
		SessionState stored = bob.newState();
		stored.fromBytes(bob.state.toBytes());
		Side restarted = new Side(bob.longTerm, stored);
		restarted.peer = alice;
		alice.peer = restarted;

		alice.session.sendMessage("after restart", null, null);
		pump();
		assertEquals("after restart", restarted.last());
		restarted.session.sendMessage("welcome back", null, null);
		pump();
		assertEquals("welcome back", alice.last());
	}

	@Test
	public void tamperedOrReplayedDataIsRefusedWithAnError() throws Exception {
		encrypt();
		alice.session.sendMessage("pay 10", null, null);
		String data = (String) wire.removeFirst()[1];

		bob.session.receiveMessage(alterData(data), null);
		assertEquals(0, bob.received.size());
		assertTrue(((String) wire.removeFirst()[1]).startsWith("?OTR Error:"));

		bob.session.receiveMessage(data, null);
		assertEquals("pay 10", bob.last());
		bob.session.receiveMessage(data, null);
		assertEquals(1, bob.received.size());
		assertTrue(((String) wire.removeFirst()[1]).startsWith("?OTR Error:"));
		assertEquals("encrypted", bob.state.getSessionId());
	}

	@Test
	public void anAkeMessageThatDoesNotVerifyLeavesTheStateWhereItWas() throws Exception {
		alice.session.startOtr();
		deliver(3); // query, DH commit, DH key: Bob's reveal-signature is on the wire

		String reveal = (String) wire.removeFirst()[1];
		alice.session.receiveMessage(alter(reveal, 3 + 4 + 16 + 4), null);
		assertEquals("awaitingrevealsig", alice.state.getSessionId());
		assertTrue(wire.isEmpty());

		alice.session.receiveMessage(reveal, null);
		String signature = (String) wire.removeFirst()[1];
		bob.session.receiveMessage(alter(signature, 3 + 4), null);
		assertEquals("awaitingsig", bob.state.getSessionId());

		bob.session.receiveMessage(signature, null);
		assertEquals("encrypted", bob.state.getSessionId());
		assertEquals("encrypted", alice.state.getSessionId());
	}

	@Test
	public void messagesOutsideTheirStateAreAnsweredAsTheStatesIntend() throws Exception {
		encrypt();
		alice.session.sendMessage("for bob only", null, null);
		String data = (String) wire.removeFirst()[1];

		// data reaching a chat without OTR: an error, and the chat stays in plaintext
		Side carol = new Side(newKeyPair(), null);
		carol.peer = alice;
		carol.session.receiveMessage(data, null);
		assertEquals(0, carol.received.size());
		assertEquals("plaintext", carol.state.getSessionId());
		assertTrue(((String) wire.removeFirst()[1]).startsWith("?OTR Error:"));

		// plain text inside an encrypted chat is delivered, marked
		bob.session.receiveMessage("not secret", null);
		assertEquals("not secret [Unencrypted]", bob.last());
		assertEquals("encrypted", bob.state.getSessionId());
	}

	@Test
	public void startingAgainResendsTheLastOtrMessageUntilItIsDelivered() throws Exception {
		alice.session.startOtr();
		assertEquals("?OTRv3?", wire.removeFirst()[1]);
		alice.session.startOtr();
		assertEquals("?OTRv3?", wire.removeFirst()[1]);

		alice.state.markVerified("p" + alice.packets);
		alice.session.startOtr();
		assertTrue(wire.isEmpty());
	}

	private void encrypt() {
		alice.session.startOtr();
		pump();
		assertEquals("encrypted", bob.state.getSessionId());
	}

	private void pump() {
		while (!wire.isEmpty()) {
			deliver(1);
		}
	}

	private void deliver(int count) {
		for (int i = 0; i < count; i++) {
			Object[] message = wire.removeFirst();
			((Side) message[0]).session.receiveMessage((String) message[1], null);
		}
	}

	/** Changes the first byte of a data message's ciphertext. */
	private static String alterData(String message) {
		ByteBuffer bytes = ByteBuffer.wrap(Base64.decode(message.substring(5, message.length() - 1)));
		return alter(message, 3 + 1 + 4 + 4 + 4 + bytes.getInt(12) + 8 + 4);
	}

	private static String alter(String message, int index) {
		byte[] bytes = Base64.decode(message.substring(5, message.length() - 1));
		bytes[index] ^= 0x01;
		return "?OTR:" + Base64.toBase64String(bytes) + ".";
	}

	private static KeyPair newKeyPair() throws Exception {
		return new KeyDeriver("SC").generateDsaKeyPair(new SecureRandom());
	}

	private static byte[] sha1(byte[] data) throws Exception {
		return MessageDigest.getInstance("SHA-1").digest(data);
	}

	/** A chat: its state, its session, and what it received. */
	private class Side implements MessageListener {
		final KeyPair longTerm;
		final SessionState state;
		final OtrSession session;
		final List<String> received = new ArrayList<String>();
		final List<byte[]> extras = new ArrayList<byte[]>();
		Side peer;
		int packets;

		Side(KeyPair longTerm, SessionState state) {
			this.longTerm = longTerm;
			this.state = state != null ? state : newState();
			this.session = new OtrSession(this.state, this);
		}

		/** The project's state, with the long-term key that AppConfig would otherwise hold. */
		SessionState newState() {
			return new SessionState() {
				public KeyPair getLongTermKeyPair() {
					return longTerm;
				}
			};
		}

		String last() {
			return received.get(received.size() - 1);
		}

		public void onMessage(String text, Object context) {
			received.add(text);
		}

		public void onDecrypted(String text, String encodedPrefix, byte[] extra, Object context) {
			received.add(text);
			extras.add(extra);
		}

		public String onSend(String text, Object context) {
			wire.add(new Object[] {peer, text});
			return "p" + ++packets;
		}

		public String encryptAndSend(String otrText, String displayText, byte[] extra, Object context) {
			return onSend(otrText, context);
		}
	}
}
