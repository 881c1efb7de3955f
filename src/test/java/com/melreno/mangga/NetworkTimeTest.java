package com.melreno.mangga;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.Message;
import xmpp.stream.XmppConnectionTest;

/**
 * The app's clock, which stamps messages, follows the SNTP server at pool.ntp.org: stubs/jvm-hosts
 * points the name at the web stand-in, whose time runs NTP_OFFSET ms ahead of this machine's.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTimeTest {
	private final Phone phone = new Phone();

	@After
	public void close() {
		phone.close();
	}

	@Test
	public void theAppsClockTakesTheTimeServersOffset() {
		long offset = Long.parseLong(XmppConnectionTest.setting("NTP_OFFSET", "300000"));
		phone.launch();
		// the phone's clock here moves only while the phone waits: the start's time is not counted
		long ahead = 0;
		for (int i = 0; i < 50 && Math.abs(ahead - offset) > 30000; i++) {
			phone.waitFor(100);
			ahead = Message.now() - System.currentTimeMillis();
		}
		assertEquals(offset, ahead, 30000);
	}
}
