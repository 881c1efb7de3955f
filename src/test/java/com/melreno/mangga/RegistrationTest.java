package com.melreno.mangga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.util.Random;

import android.view.View;

import com.tellevel.astrachat.views.setup.EditProfileViewActivity;
import com.tellevel.mangga.views.roster.ManggaRosterViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.Account;
import unnamed.AccountManager;
import unnamed.AppConfig;
import unnamed.ConnectionTracker;

/**
 * First-run registration from the launcher, against prosody and the web-service stand-in, then a
 * package purchase by SMS through the stand-in's gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
	private static final String WEB = "http://localhost:" + System.getProperty("WEB_PORT", "8085");

	private final Phone phone = new Phone();

	@After
	public void close() {
		phone.close();
	}

	@Test
	public void aNewUserRegistersBySmsLogsInAndReachesTheRoster() throws Exception {
		phone.launch().tap("Register").tap("country_code_button");
		phone.type("country_code_search", "Indo").tap("Indonesia (+62)");
		// a number the model finds invalid keeps the user on the number screen
		phone.type("phone_field", "12");
		assertFalse(phone.find("next_button").isClickable());
		assertEquals(View.VISIBLE, phone.find("enter_phone_number_view").getVisibility());

		// the next command is enabled once the model takes the number
		String number = "812" + (10000000 + new Random().nextInt(90000000));
		assertTrue(phone.type("phone_field", number).find("next_button").isClickable());
		phone.tap("next_button").tap("button1");
		int delivered = 0;
		for (int i = 0; i < 100 && delivered == 0; i++) {
			delivered = phone.waitFor(200).deliverSms(WEB, "62" + number);
		}
		assertEquals(1, delivered);
		assertTrue(phone.screen(), phone.waitForScreen(EditProfileViewActivity.class, 30000));

		phone.type("nickname", "Budi").tap("btnSave");
		assertTrue(phone.screen(), phone.waitForScreen(ManggaRosterViewActivity.class, 30000));
		Account account = AppConfig.getInstance().getFirstAccount();
		assertEquals("62" + number + "@localhost", account.getUsername());
		ConnectionTracker tracker = AccountManager.getPresence(account);
		for (int i = 0; i < 100 && tracker.getState(account) != ConnectionTracker.ConnectionState.CONNECTED; i++) {
			phone.waitFor(200);
		}
		assertEquals(ConnectionTracker.ConnectionState.CONNECTED, tracker.getState(account));
		// the roster's title is the user's name
		assertTrue(phone.screen(), phone.screen().contains("action_bar_title TextView \"Budi\""));

		// buying a package sends "REG <code>AR" to the service's short code, which answers unpaid
		phone.menu("Buy subscription");
		assertTrue(phone.screen(), phone.waitForText("\"7 days\"", 20000));
		phone.tap("7 days");
		assertTrue(phone.screen(), phone.waitForText("\"Your request was sent. You will get an SMS when the package is active.\"", 20000));
		InputStream sent = new URL(WEB + "/sms/sent?to=5555").openStream();
		assertTrue(new String(sent.readAllBytes(), "UTF-8").contains("REG 7AR\tunpaid\n"));
		sent.close();
	}
}
