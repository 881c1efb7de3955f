package util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 as the application writes it: standard alphabet with padding, never broken into lines, so
 * the option 8 (no line breaks) that callers pass is what every encode does. Decoding skips line
 * breaks and any other character outside the alphabet.
 */
public class Base642 {

	public static String encode(byte[] data) {
		return encode(data, 0, data.length, 8);
	}

	public static String encode(byte[] data, int options) {
		return encode(data, 0, data.length, options);
	}

	public static String encode(byte[] data, int offset, int length, int options) {
		byte[] part = new byte[length];
		System.arraycopy(data, offset, part, 0, length);
		return Base64.getEncoder().encodeToString(part);
	}

	/** The base64 of the string's UTF-8 bytes. */
	public static String encode(String s) {
		return encode(s.getBytes(StandardCharsets.UTF_8));
	}

	public static String encodeString(String s) {
		return encode(s);
	}

	public static byte[] decode(String s) {
		return Base64.getMimeDecoder().decode(s);
	}
}
