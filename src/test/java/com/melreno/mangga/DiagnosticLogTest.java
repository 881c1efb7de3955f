package com.melreno.mangga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import com.tellevel.astrachat.views.setup.EditProfileViewActivity;
import com.tellevel.mangga.views.roster.ManggaRosterViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.BuildInfo;
import unnamed.Log2;

/**
 * "Diagnostic logging" in Settings: after a registration, which finds the phone's storage, the
 * trace goes to a file in its Logs folder; turned off, it stops.
 */
@RunWith(RobolectricTestRunner.class)
// a tall screen, which shows the whole of Settings
@Config(qualifiers = "w360dp-h1600dp")
public class DiagnosticLogTest {
	private final Phone phone = new Phone();

	@After
	public void close() {
		phone.close();
	}

	@Test
	public void diagnosticLoggingTurnedOnWritesTheTraceToTheStorage() throws Exception {
		String number = "812" + (10000000 + new Random().nextInt(90000000));
		phone.launch().tap("Register").tap("country_code_button").type("country_code_search", "Indo")
				.tap("Indonesia (+62)").type("phone_field", number).tap("next_button").tap("button1");
		String web = "http://localhost:" + System.getProperty("WEB_PORT", "8085");
		for (int i = 0; i < 100 && phone.waitFor(200).deliverSms(web, "62" + number) == 0; i++) {
		}
		assertTrue(phone.screen(), phone.waitForScreen(EditProfileViewActivity.class, 30000));
		phone.type("nickname", "Budi").tap("btnSave").waitForScreen(ManggaRosterViewActivity.class, 30000);

		phone.menu("Settings").tap("Diagnostic logging");
		File[] logs = new File(Environment.getExternalStorageDirectory(), "Logs").listFiles();
		assertEquals(1, logs.length);
		String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
		assertTrue(log, log.contains("Version: " + BuildInfo.VERSION));
		assertTrue(log, log.contains("Diagnostic logging started"));

		// off stops the file trace; on again starts it, in a new file
		phone.tap("Diagnostic logging");
		long written = logs[0].length();
		Log2.info("after diagnostics stopped");
		assertEquals(written, logs[0].length());
		phone.tap("Diagnostic logging");
		logs = new File(Environment.getExternalStorageDirectory(), "Logs").listFiles();
		assertEquals(2, logs.length);
		assertTrue(new String(Files.readAllBytes(logs[0].length() == written ? logs[1].toPath() : logs[0].toPath()), "UTF-8")
				.contains("Diagnostic logging started"));
	}
}
