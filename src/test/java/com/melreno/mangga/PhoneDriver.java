package com.melreno.mangga;

import android.content.Intent;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start command: runs the app under Robolectric as a phone would and takes typed
 * actions, one a line, from standard input or from -Dphone.commands (lines split at ';'):
 *   tap ID-or-TEXT | hold ID-or-TEXT | type ID TEXT | menu TITLE | back | wait MS | sms NUMBER | pick FILE | crash | png FILE | show | quit
 * (pick answers the app's request to another application, a picker, with the file; crash makes the
 * app's main thread fail as `adb shell am crash` does).
 * After each action it prints the screen: the activity, and each view's id name and text; once the
 * app has ended its own process (Reset all), it says so and stops.
 * -Dphone.log prints the app's log too.
 * contact NAME NUMBER adds to the phone's address book; share text TEXT and share image FILE play
 * another application sharing with this one.
 * Not a test: surefire runs it only when asked for with -Dtest=PhoneDriver.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// a tall screen, so that long lists such as the settings show whole
@Config(qualifiers = "w360dp-h1600dp")
public class PhoneDriver {

	@Test
	public void run() throws Exception {
		String script = System.getProperty("phone.commands");
		BufferedReader in = new BufferedReader(script != null
				? new StringReader(script.replace(';', '\n')) : new InputStreamReader(System.in));
		String web = SmsNetwork.WEB;
		if (System.getProperty("phone.log") != null) {
			ShadowLog.stream = System.out;
		}
		Phone phone = new Phone().launch();
		System.out.println(phone.screen());
		for (String line; (line = in.readLine()) != null;) {
			String[] words = line.trim().split(" ", 3);
			try {
				if (words[0].equals("quit")) {
					break;
				} else if (words[0].equals("tap")) {
					phone.tap(line.trim().substring(4).trim());
				} else if (words[0].equals("hold")) {
					phone.hold(line.trim().substring(5).trim());
				} else if (words[0].equals("contact")) {
					String entry = line.trim().substring(8).trim();
					phone.contact(entry.substring(0, entry.lastIndexOf(' ')), entry.substring(entry.lastIndexOf(' ') + 1));
				} else if (words[0].equals("share")) {
					boolean image = words[1].equals("image");
					phone.share(image ? "image/*" : "text/plain", words[2], image ? new File(words[2]) : null);
				} else if (words[0].equals("type")) {
					phone.type(words[1], words.length > 2 ? words[2] : "");
				} else if (words[0].equals("back")) {
					phone.back();
				} else if (words[0].equals("wait")) {
					phone.waitFor(Long.parseLong(words[1]));
				} else if (words[0].equals("sms")) {
					System.out.println(phone.deliverSms(web, words[1]) + " SMS delivered");
				} else if (words[0].equals("menu")) {
					phone.menu(line.trim().substring(5).trim());
				} else if (words[0].equals("pick")) {
					phone.answer(new Intent().setData(Uri.fromFile(new File(line.trim().substring(5).trim()))));
				} else if (words[0].equals("crash")) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
							new IllegalStateException("shell-induced crash"));
				} else if (words[0].equals("png")) {
					phone.png(words[1]);
					System.out.println("saved " + words[1]);
					continue;
				} else if (!words[0].equals("show") && words[0].length() > 0) {
					System.out.println("? " + line);
					continue;
				}
			} catch (RuntimeException e) {
				System.out.println("! " + e);
			}
			System.out.println(phone.screen());
			if (phone.ended()) {
				// as on a phone, nothing of the app is left to take actions
				break;
			}
		}
		phone.close();
	}
}
