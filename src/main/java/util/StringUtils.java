package util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Vector;

/**
 * String helpers shared by the whole application: emptiness checks, splitting, hex, base64,
 * digests and escaping.
 */
public class StringUtils {

	private static final String HEX = "0123456789ABCDEF";
	private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final SecureRandom random = new SecureRandom();

	/** The digest algorithms that digest takes. */
	public static final byte SHA1 = 0;
	public static final byte MD5 = 1;

	/** Null or no characters. */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** Null, or nothing but white space. */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** The string, or "" for null. */
	public static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	/** The string, or null when it is empty. */
	public static String nullIfEmpty(String s) {
		return isEmpty(s) ? null : s;
	}

	/**
	 * Splits at each separator; empty pieces are kept, so "a,,b" gives three.
	 */
	public static Vector split(String s, char separator) {
		Vector parts = new Vector();
		int start = 0;
		int end;
		while ((end = s.indexOf(separator, start)) != -1) {
			parts.addElement(s.substring(start, end));
			start = end + 1;
		}
		parts.addElement(s.substring(start));
		return parts;
	}

	public static String replace(String s, String what, String with) {
		return s.replace(what, with);
	}

	/**
	 * Drops the punctuation and white space that numbers are written with, keeping letters,
	 * digits and '+': " +62 (812)-3" becomes "+628123".
	 */
	public static String normalize(String s) {
		StringBuffer result = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (Character.isLetterOrDigit(c) || c == '+') {
				result.append(c);
			}
		}
		return result.toString();
	}

	/** Upper-case hex of the bytes. */
	public static String toHex(byte[] data) {
		StringBuffer result = new StringBuffer(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			result.append(HEX.charAt((data[i] >> 4) & 0xF)).append(HEX.charAt(data[i] & 0xF));
		}
		return result.toString();
	}

	/** Hex of the string's UTF-8 bytes. */
	public static String toHex(String s) {
		return toHex(s.getBytes(StandardCharsets.UTF_8));
	}

	public static String encodeBase64(byte[] data) {
		return Base642.encode(data);
	}

	/** Base64 that can stand in a name or a URL: no '+', '/' or padding. */
	public static String encodeSafe(byte[] data) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
	}

	/** Compares ignoring case; null sorts first. */
	public static int compare(String a, String b) {
		if (a == null || b == null) {
			return a == b ? 0 : (a == null ? -1 : 1);
		}
		return a.compareToIgnoreCase(b);
	}

	/** Appends the text escaped for a JSON string. */
	public static void appendEscaped(String s, StringBuffer out) {
		if (s == null) {
			return;
		}
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '"': out.append("\\\""); break;
				case '\\': out.append("\\\\"); break;
				case '\n': out.append("\\n"); break;
				case '\r': out.append("\\r"); break;
				case '\t': out.append("\\t"); break;
				default:
					if (c < 0x20) {
						out.append("\\u").append(padLeft(Integer.toHexString(c), '0', 4));
					} else {
						out.append(c);
					}
			}
		}
	}

	/** Hides a value in logs, keeping only its length. */
	public static String mask(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer result = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			result.append('*');
		}
		return result.toString();
	}

	public static String randomString(int length) {
		StringBuffer result = new StringBuffer(length);
		for (int i = 0; i < length; i++) {
			result.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
		}
		return result.toString();
	}

	public static String padLeft(String s, char pad, int width) {
		StringBuffer result = new StringBuffer(width);
		for (int i = s.length(); i < width; i++) {
			result.append(pad);
		}
		return result.append(s).toString();
	}

	public static int lastIndexOf(String s, String what) {
		return s.lastIndexOf(what);
	}

	/** MD5 of the data, raw or as the bytes of its lower-case hex. */
	public static byte[] hash(byte[] data, boolean hex) {
		return digest(data, MD5, hex);
	}

	/** The SHA1 or MD5 digest of the data, raw or as the bytes of its lower-case hex. */
	public static byte[] digest(byte[] data, byte algorithm, boolean hex) {
		try {
			byte[] digest = MessageDigest.getInstance(algorithm == MD5 ? "MD5" : "SHA-1").digest(data);
			return hex ? toHex(digest).toLowerCase().getBytes(StandardCharsets.UTF_8) : digest;
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	/** Lower-case hex of the SHA1 of the data. */
	public static String digestHex(byte[] data) {
		return toHex(digest(data, SHA1, false)).toLowerCase();
	}
}
