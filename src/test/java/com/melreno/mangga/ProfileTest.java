package com.melreno.mangga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

import com.tellevel.astrachat.views.setup.EditProfileViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import unnamed.Account;
import unnamed.AccountManager;
import unnamed.AppConfig;
import unnamed.AvatarManager;
import unnamed.Contact;
import xmpp.stream.Jid;
import xmpp.stream.XmppConnectionTest;

/**
 * The user saves a nickname and an avatar on the profile screen; they reach prosody, and a
 * contact's account in the app shows them in its roster.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
	private final Phone phone = new Phone();

	@After
	public void close() {
		phone.close();
	}

	@Test
	public void aSavedNicknameAndAvatarReachAContactsRoster() throws Exception {
		String run = Long.toString(System.currentTimeMillis(), 36);
		String me = XmppConnectionTest.register("62833" + run);
		String other = XmppConnectionTest.register("62844" + run);
		// the contact asks to see the user's presence; the user's app accepts once online
		XmppConnectionTest.Session contact = new XmppConnectionTest.Session(other, XmppConnectionTest.PASSWORD, XmppConnectionTest.PORT);
		assertEquals("connected " + other + "/test", contact.nextEvent());
		contact.connection.send("s1", "<presence to='" + me + "' type='subscribe' id='s1'/>", true);
		contact.connection.disconnect(2000);
		ConnectionTest.store(me);
		phone.launch();

		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dewi.jpg");
		Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(255, 136, 0));
		FileOutputStream out = new FileOutputStream(picture);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();

		// the roster's home icon opens the profile
		phone.tap("home");
		assertTrue(phone.screen(), phone.waitForScreen(EditProfileViewActivity.class, 10000));
		phone.tap("avatar_button").answer(new Intent().setData(Uri.fromFile(picture)));
		phone.type("nickname", "Dewi").type("pm_field", "Sibuk kerja").tap("btnSave");
		// the server's answer to the upload stores the avatar's hash, which presence carries
		for (int i = 0; i < 100 && AppConfig.getInstance().getFirstAccount().getSessionKey().isEmpty(); i++) {
			phone.waitFor(100);
		}
		String hash = AppConfig.getInstance().getFirstAccount().getSessionKey();
		assertEquals(40, hash.length());

		// the contact's account, added to the app, fetches the user's vCard for its roster
		Account second = ConnectionTest.store(other);
		AvatarManager contacts = AccountManager.getSessionInfo(second);
		Jid user = new Jid(me);
		for (int i = 0; i < 150 && (contacts.getContact(user) == null || !"Dewi".equals(contacts.getContact(user).getDisplayName())); i++) {
			phone.waitFor(100);
		}
		Contact shown = contacts.getContact(user);
		assertEquals("Dewi", shown.getDisplayName());
		assertEquals(hash.toLowerCase(), shown.getNickname());
		assertNotNull(contacts.getPresenceService().getAvatar(user).getImage());
	}
}
