package com.melreno.mangga;

import static org.junit.Assert.assertTrue;

import com.tellevel.astrachat.views.setup.WelcomeViewActivity;
import com.tellevel.astrachat.views.setup.mangga.ManggaSetupViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ActionKeys;
import unnamed.ApplicationControl;
import unnamed.ChatItem2;
import unnamed.Routes;
import util.SettingsMap;

/** The application hands a route to the controller of its target, which acts on its action. */
@RunWith(RobolectricTestRunner.class)
public class RoutesTest {
	private final Phone phone = new Phone();

	@After
	public void close() {
		phone.close();
	}

	@Test
	public void aRouteReachesItsControllerAndAction() {
		phone.launch();
		ApplicationControl application = (ApplicationControl) RuntimeEnvironment.getApplication();

		// the setup controller has no INDEX action: nothing changes
		application.attachView(new ChatItem2(Routes.SETUP, ActionKeys.INDEX, new SettingsMap()));
		phone.settle();
		assertTrue(phone.screen(), phone.activity() instanceof WelcomeViewActivity);

		application.attachView(new ChatItem2(Routes.SETUP, ActionKeys.SETUP_SERVICE_ACCOUNT, new SettingsMap()));
		phone.settle();
		assertTrue(phone.screen(), phone.activity() instanceof ManggaSetupViewActivity);
	}
}
