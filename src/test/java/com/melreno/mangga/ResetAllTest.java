package com.melreno.mangga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Settings, "Reset all", Yes: the app removes its data and ends its own process. */
@RunWith(RobolectricTestRunner.class)
// a tall screen, which shows the whole of Settings
@Config(qualifiers = "w360dp-h1600dp")
public class ResetAllTest {
	private final Phone phone = new Phone();

	@After
	public void close() {
		phone.close();
	}

	@Test
	public void yesRemovesTheAppsDataAndEndsItsProcess() {
		ConnectionTest.store("62811" + Long.toString(System.currentTimeMillis()).substring(5));
		phone.launch().menu("Settings").tap("Reset all").tap("Yes");
		for (int i = 0; i < 100 && !phone.ended(); i++) {
			phone.waitFor(100);
		}
		assertTrue(phone.screen(), phone.ended());
		assertEquals(0, RuntimeEnvironment.getApplication().getDataDir().list().length);
	}
}
