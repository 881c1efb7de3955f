package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.util.Random;

import com.melreno.mangga.Phone;
import com.melreno.mangga.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.jalvovia.StreamUtils;

/**
 * The phone registration's rules, through RegistrationModel as the application configures it and
 * the device's SMS receiver, against the web-service stand-in (stubs/hosts.sh).
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationModelTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private RegistrationModel model;
	private String number;

	@Before
	public void setUp() {
		model = new RegistrationModel();
		model.setCountryCode("62");
		model.detectCellularNetwork();
		number = "812" + (10000000 + new Random().nextInt(89999999));
	}

	@Test
	public void anInvalidNumberOrCountryCodeIsRefused() {
		assertEquals(6, model.getState());
		model.setPhoneNumber("12");
		assertFalse(model.isValidPhoneNumber());

		model.setCountryCode("999");
		assertFalse(model.isValidPhoneNumber());
		assertEquals(app.getString(R.string.label_invalid_country_code), model.getCountryName());

		model.setCountryCode("62");
		model.setPhoneNumber(number);
		assertTrue(model.isValidPhoneNumber());
		model.loadSavedRegistration();
		assertEquals(7, model.getState());
	}

	@Test
	public void anSmsWithAWrongCodeKeepsWaitingUntilCancelled() throws Exception {
		model.setPhoneNumber(number);
		model.loadSavedRegistration();
		model.verifyNetworkAndSendSms();
		assertEquals(8, model.getState());
		String sent = null;
		for (int i = 0; i < 100 && (sent == null || sent.length() == 0); i++) {
			Thread.sleep(100);
			InputStream in = new URL("http://" + AccountRegistry.host + "/sms/outbox?to=62" + number).openStream();
			sent = StreamUtils.readLine(in);
			in.close();
		}
		String code = sent.substring(sent.lastIndexOf(':') + 1).trim();

		app.sendBroadcast(Phone.sms("5555", "Your activation code: " + (code.equals("1234") ? "4321" : "1234")));
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(1000);
		assertEquals(8, model.getState());

		model.cancel();
		for (int i = 0; i < 50 && model.getState() != 6; i++) {
			Thread.sleep(100);
		}
		assertEquals(6, model.getState());
	}
}
