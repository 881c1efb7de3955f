package com.melreno.mangga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Base64;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppConfig;
import unnamed.MutableAccount;
import xmpp.stream.XmppConnectionTest;

/**
 * A friend in the phone's address book who has registered at the web services is found by the
 * phonebook sync and added as a contact, under the address book's name; one added later is found
 * by the next Refresh phonebook.
 */
@RunWith(RobolectricTestRunner.class)
public class PhonebookSyncTest {
	private static final String WEB = "http://localhost:" + System.getProperty("WEB_PORT", "8085");

	private final ConnectionTest app = new ConnectionTest();

	@After
	public void close() {
		app.close();
	}

	static String get(String path) throws IOException {
		InputStream in = new URL(WEB + path).openStream();
		try {
			return new String(in.readAllBytes(), "UTF-8").trim();
		} finally {
			in.close();
		}
	}

	/** Registers the number at the web services as the friend's phone does; returns the XMPP password. */
	static String registerAtWebServices(String number) throws IOException {
		String nonce = get("/tks/Verify.ashx?msisdn=" + number + ":5000&data=imei:friend&mcc=0&mnc=0").split(":")[3];
		String sms = get("/sms/outbox?to=" + number);
		String code = sms.substring(sms.length() - 4);
		String reply = get("/tks/Reg.ashx?msisdn=" + number + "&data=imei:friend,nonce:" + nonce + ",code:" + code + "&mcc=0&mnc=0");
		return new String(Base64.getDecoder().decode(reply.split(":")[1]), "UTF-8");
	}

	@Test
	public void aPhonebookFriendRegisteredAtTheWebServicesIsFoundAndAdded() throws Exception {
		String friendNumber = "62813" + (10000000 + new Random().nextInt(90000000));
		String password = registerAtWebServices(friendNumber);
		String me = XmppConnectionTest.register("62811" + Long.toString(System.currentTimeMillis()).substring(5));
		// the user's phone account, in Indonesia; the address book holds the friend's number as it is dialled there
		app.phone.contact("Satu Dua", "0" + friendNumber.substring(2));
		MutableAccount saved = MutableAccount.createPartnerAccount();
		saved.setCountryCode(62);
		saved.setUsername(me);
		saved.setPassword(XmppConnectionTest.PASSWORD);
		AppConfig.getInstance().getRoster().saveAccount(saved);
		app.phone.launch();
		XmppConnectionTest.Session friend = online(friendNumber, password);
		refreshUntilAsked(friend, me, 30000);

		// the friend accepts, and shows in the roster under the address book's name
		friend.connection.send("s1", "<presence to='" + me + "' type='subscribed' id='s1'/>", true);
		friend.connection.send("p2", "<presence id='p2'/>", true);
		app.waitForText("nickname TextView \"Satu Dua\"\npresence TextView \"Available\"");
		friend.connection.disconnect(2000);

		// a friend added to the address book after that sync is found by the next refresh, within the observer's minute
		String laterNumber = "62813" + (10000000 + new Random().nextInt(90000000));
		XmppConnectionTest.Session later = online(laterNumber, registerAtWebServices(laterNumber));
		app.phone.contact("Tiga Empat", "0" + laterNumber.substring(2));
		refreshUntilAsked(later, me, 90000);
		later.connection.disconnect(2000);
	}

	/** The friend's phone signed in; online, the friend is told of requests to subscribe. */
	private static XmppConnectionTest.Session online(String number, String password) throws Exception {
		XmppConnectionTest.Session friend = new XmppConnectionTest.Session(number + "@localhost", password, XmppConnectionTest.PORT);
		assertEquals("connected " + number + "@localhost/test", friend.nextEvent());
		friend.connection.send("p1", "<presence id='p1'/>", true);
		return friend;
	}

	/** Refresh phonebook, OK, then waits up to the given time for the friend's request to subscribe from the user. */
	private void refreshUntilAsked(XmppConnectionTest.Session friend, String me, long millis) {
		app.phone.menu("Refresh phonebook").tap("OK");
		String request = null;
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end && (request == null || !request.contains("type=\"subscribe\"")); ) {
			app.phone.waitFor(100);
			request = (String) friend.stanzas.poll();
		}
		assertTrue(request, request != null && request.contains("type=\"subscribe\"") && request.contains("from=\"" + me + "\""));
	}
}
