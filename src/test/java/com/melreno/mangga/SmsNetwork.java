package com.melreno.mangga;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The phone's SMS network (robolectric.properties names it for every test and the driver): a text
 * that the app sends goes to the web-service stand-in's SMS gateway, which records it
 * (GET /sms/sent?to=NUMBER reads it back). Robolectric's own SMS manager only keeps the last one,
 * and can't split a text without the phone's SMS service.
 */
@Implements(SmsManager.class)
public class SmsNetwork extends ShadowSmsManager {
	/** The web services, as the driver's and the tests' settings name them. */
	public static final String WEB = System.getProperty("phone.web", "http://localhost:" + System.getProperty("WEB_PORT", "8085"));

	/** Parts of at most 160 characters, as a GSM network carries a text in the 7-bit alphabet. */
	@Implementation
	protected ArrayList<String> divideMessage(String text) {
		ArrayList<String> parts = new ArrayList<String>();
		for (int i = 0; i < text.length(); i += 160) {
			parts.add(text.substring(i, Math.min(text.length(), i + 160)));
		}
		return parts;
	}

	@Implementation
	@Override
	protected void sendMultipartTextMessage(String to, String center, ArrayList<String> parts,
			ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
		super.sendMultipartTextMessage(to, center, parts, sentIntents, deliveryIntents);
		send(to, String.join("", parts));
	}

	/** Hands a text to the gateway, as the network takes it from any of the phone's apps. */
	static void send(String to, String text) {
		try {
			InputStream in = new URL(WEB + "/sms/send?to=" + URLEncoder.encode(to, "UTF-8")
					+ "&text=" + URLEncoder.encode(text, "UTF-8")).openStream();
			in.readAllBytes();
			in.close();
		} catch (IOException e) {
			// no network: the app learns that the text was not sent
			throw new UncheckedIOException(e);
		}
	}
}
