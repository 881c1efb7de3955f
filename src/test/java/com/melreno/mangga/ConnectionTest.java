package com.melreno.mangga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import unnamed.Account;
import unnamed.AccountManager;
import unnamed.AppConfig;
import unnamed.ConnectionTracker;
import unnamed.ConnectionTracker.ConnectionState;
import unnamed.ConnectionTrackerListener;
import unnamed.MutableAccount;
import xmpp.stream.XmppConnectionTest;

/**
 * The stored phone account connects through the app's XMPP service to prosody; a contact's
 * subscription, presence and message reach the roster screen, the chat sends a reply (shown as
 * sent once the server acknowledges it), a file, a picture and a sticker,
 * an incoming call rings and is answered, and a dropped stream, or one whose account's security
 * setting changed, is reconnected.
 */
@RunWith(RobolectricTestRunner.class)
// pictures are decoded and drawn for real
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConnectionTest {
	final Phone phone = new Phone();
	private XmppConnectionTest.Session friend;
	private final List<ConnectionState> states = Collections.synchronizedList(new ArrayList<ConnectionState>());
	// the tracker holds its listeners weakly
	private final ConnectionTrackerListener recorder = new ConnectionTrackerListener() {
		public void onConnectionStateChanged(Account account, ConnectionState state) {
			states.add(state);
		}
	};

	@After
	public void close() {
		if (friend != null) {
			friend.connection.disconnect(2000);
		}
		phone.close();
	}

	private void waitForState(ConnectionTracker tracker, Account account, ConnectionState state) {
		for (int i = 0; i < 150 && tracker.getState(account) != state; i++) {
			phone.waitFor(100);
		}
		assertEquals(state, tracker.getState(account));
	}

	void waitForText(String text) {
		assertTrue(phone.screen(), phone.waitForText(text, 10000));
	}

	/** Whether the image view's picture, drawn, is not blank at its middle. */
	private boolean shows(String id) {
		Drawable image = ((ImageView) phone.find(id)).getDrawable();
		Bitmap drawn = Bitmap.createBitmap(image.getIntrinsicWidth(), image.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		image.setBounds(0, 0, drawn.getWidth(), drawn.getHeight());
		image.draw(new Canvas(drawn));
		return Color.alpha(drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2)) > 0;
	}

	/** Stores a phone account of the prosody user in the app's configuration. */
	static MutableAccount store(String username) {
		MutableAccount account = MutableAccount.createPartnerAccount();
		account.setUsername(username);
		account.setPassword(XmppConnectionTest.PASSWORD);
		AppConfig.getInstance().getRoster().saveAccount(account);
		return account;
	}

	/** Stores the user's phone account and launches the app, which signs it in. */
	Account signIn(String me) {
		store(me);
		phone.launch();
		Account account = AppConfig.getInstance().getFirstAccount();
		waitForState(AccountManager.getPresence(account), account, ConnectionState.CONNECTED);
		return account;
	}

	@Test
	public void aContactReachesTheAppByPresenceMessageAndCallAndADroppedStreamReconnects() throws Exception {
		String run = Long.toString(System.currentTimeMillis(), 36);
		String me = XmppConnectionTest.register("62811" + run);
		String other = XmppConnectionTest.register("62822" + run);
		Account account = signIn(me);
		ConnectionTracker tracker = AccountManager.getPresence(account);

		friend = new XmppConnectionTest.Session(other, XmppConnectionTest.PASSWORD, XmppConnectionTest.PORT);
		assertEquals("connected " + other + "/test", friend.nextEvent());
		friend.befriend(me);
		waitForText("presence TextView \"Available\"");
		assertTrue(phone.screen(), phone.screen().contains("nickname TextView \"62822" + run + "\""));

		friend.connection.send("m1", "<message to='" + me + "' type='chat' id='m1'><body>hello there</body></message>", true);
		waitForText("last_chat TextView \"hello there\"");

		// the chat opens from its row, and a reply goes out
		phone.tap("hello there").type("chat_message_compose_field", "hi back").tap("btnSend");
		String reply = friend.nextStanzaContaining("<body>hi back</body>");
		assertTrue(reply != null && reply.contains("from=\"" + me + "/"));
		// the server acknowledges it (stream management), and it shows as sent
		waitForText("sdr_icon ImageView [sent]\nchat_message TextView \"hi back\"");

		// a file goes out through the upload service, and the message names where it is
		File notes = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
		Files.write(notes.toPath(), "twelve bytes".getBytes("UTF-8"));
		phone.tap("btnMoreOption").tap("File").answer(new Intent().setData(Uri.fromFile(notes))).tap("send_button");
		String file = friend.nextStanzaContaining("<file ");
		Matcher uri = Pattern.compile("uri=\"https://localhost:\\d+(/download[^\"]+)\"").matcher(file);
		assertTrue(file, file.contains("name=\"notes.txt\"") && uri.find());
		InputStream download = new URL("http://localhost:" + System.getProperty("WEB_PORT", "8085") + uri.group(1)).openStream();
		assertEquals("twelve bytes", new String(download.readAllBytes(), "UTF-8"));
		download.close();

		// a picture goes out inline and a sticker by its name; both show in the chat
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		// a photo's detail: its message is larger than a stream that is not logged in may send
		int[] pixels = new java.util.Random(1).ints(200 * 150).toArray();
		Bitmap picture = Bitmap.createBitmap(pixels, 200, 150, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(photo);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		phone.tap("btnMoreOption").tap("Gallery").answer(new Intent().setData(Uri.fromFile(photo))).tap("send_button");
		assertTrue(friend.nextStanzaContaining("<image ") != null);
		phone.tap("btnSmiley").tap("Stickers").tap("StickerImageView").back();
		assertTrue(friend.nextStanzaContaining("<sticker ") != null);
		assertTrue(phone.screen(), shows("chat_picture_thumbnail") && shows("sticker"));

		// an incoming call rings; accepting it answers the caller
		friend.connection.send("j1", "<iq type='set' id='j1' to='" + me + "/" + account.getDeviceId() + "'>"
				+ "<jingle xmlns='urn:xmpp:jingle:1' action='session-initiate' sid='call1'><content creator='initiator'"
				+ " name='voice'><description xmlns='urn:xmpp:jingle:apps:rtp:1' media='audio'><payload-type id='97'"
				+ " name='speex' clockrate='8000'/></description><transport xmlns='urn:xmpp:jingle:transports:ice-udp:1'"
				+ " pwd='asd88fgpdd777uzjYhagZg' ufrag='8hhy'><candidate component='1' foundation='1' generation='0'"
				+ " id='1' network='0' ip='127.0.0.1' port='40000' priority='2130706431' type='host'/></transport>"
				+ "</content></jingle></iq>", false);
		waitForText("status TextView \"Incoming call\"");
		phone.tap("acceptCall");
		String accept = friend.nextStanzaContaining("action=\"session-accept\"");
		assertTrue(accept != null && accept.contains("sid=\"call1\""));

		// the server drops the stream
		tracker.addListener(recorder);
		phone.waitFor(500);
		int before = states.size();
		XmppConnectionTest.prosodyctl("shell", "c2s", "close", me);
		for (int i = 0; i < 150 && !states.subList(before, states.size()).contains(ConnectionState.CONNECTED); i++) {
			phone.waitFor(100);
		}
		List<ConnectionState> after = new ArrayList<ConnectionState>(states.subList(before, states.size()));
		assertTrue(after.toString(), after.size() > 1 && after.get(0) != ConnectionState.CONNECTED);
		assertEquals(ConnectionState.CONNECTED, after.get(after.size() - 1));

		// a changed security setting of the account reconnects the stream with it
		before = states.size();
		MutableAccount edited = AppConfig.getInstance().getRoster().toMutableAccount(account);
		edited.setCompressed(false);
		AppConfig.getInstance().getRoster().saveAccount(edited);
		for (int i = 0; i < 150 && !states.subList(before, states.size()).contains(ConnectionState.CONNECTED); i++) {
			phone.waitFor(100);
		}
		after = new ArrayList<ConnectionState>(states.subList(before, states.size()));
		assertTrue(after.toString(), after.size() > 1 && after.get(0) != ConnectionState.CONNECTED);
		assertEquals(ConnectionState.CONNECTED, after.get(after.size() - 1));
	}
}
