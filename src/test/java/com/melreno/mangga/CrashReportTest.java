package com.melreno.mangga;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xmpp.stream.XmppConnectionTest;

/**
 * A crash of the app reaches the web stand-in's crash-report form (ACRA_URI) through ACRA's HTTP
 * sender, on the phone's Apache HttpClient (org.apache.http.legacy).
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
	private final Phone phone = new Phone();

	@After
	public void close() {
		phone.close();
	}

	@Test
	public void anUncaughtExceptionIsReportedWithTheAppsFields() throws Exception {
		final String crash = "crash " + System.currentTimeMillis();
		File reports = new File(XmppConnectionTest.setting("RUN_DIR", "/tmp/mangga-hosts"), "web/acra");
		phone.launch();
		Thread thread = new Thread() {
			public void run() {
				throw new IllegalStateException(crash);
			}
		};
		thread.start();
		thread.join();

		String report = "";
		for (int i = 0; i < 100 && !report.contains(crash); i++) {
			phone.waitFor(100);
			for (File file : reports.listFiles()) {
				String body = URLDecoder.decode(new String(Files.readAllBytes(file.toPath()), "UTF-8"), "UTF-8");
				report = body.contains(crash) ? body : report;
			}
		}
		assertTrue(report, report.contains("PACKAGE_NAME=com.melreno.mangga"));
		assertTrue(report, report.contains("STACK_TRACE=java.lang.IllegalStateException: " + crash));
	}
}
