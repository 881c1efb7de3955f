package com.melreno.mangga;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Plays Android's runtime before the app's Application is created, as a phone starts the app's
 * process: a default handler for uncaught exceptions, which a crash reporter such as ACRA hands a
 * crash on to once it has reported it. Android's logs the crash and ends the process; this one
 * prints it. Robolectric runs it before each test's application (META-INF/services).
 */
public class AndroidRuntime implements TestEnvironmentLifecyclePlugin {

	public void onSetupApplicationState() {
		if (Thread.getDefaultUncaughtExceptionHandler() == null) {
			Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
				System.err.print("FATAL EXCEPTION: " + thread.getName() + "\n");
				e.printStackTrace();
			});
		}
	}
}
