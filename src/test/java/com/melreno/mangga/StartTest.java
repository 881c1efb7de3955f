package com.melreno.mangga;

import static org.junit.Assert.assertTrue;

import com.tellevel.astrachat.views.setup.WelcomeViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final Phone phone = new Phone();

	@After
	public void close() {
		phone.close();
	}

	@Test
	public void aNewInstallStartsAtTheWelcomeScreen() {
		phone.launch();
		assertTrue(phone.screen(), phone.activity() instanceof WelcomeViewActivity);
	}
}
