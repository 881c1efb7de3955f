package app.xmpp;

import util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Scanner;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Conversions go through hex strings and are big-endian.
 */
public class ByteUtils2 {
	/**
	 * Change int to bytes
	 * 
	 * for example, 239 will have the output ef
	 * 
	 * @param i
	 * @return
	 */
	public static byte[] intToBytes(int i) {
		// toHexString uses the fewest digits, so 239 gives [ef] and 256 gives "100", then [01,
		// 00]. A negative int gives four bytes, e.g. -1 gives [ff, ff, ff, ff].
		String h = Integer.toHexString(i);
		return hexToBytes(h);
	}

	/**
	 * Change int to 2 bytes-array
	 * 
	 * for example, 239 will have the output 00ef This can be used to represent port number e.g.:
	 * 96EF = 38639
	 * 
	 * @param i
	 * @return
	 */
	public static byte[] shortToBytes(int i) {
		byte[] bs = intToBytes(i);
		byte[] dest = new byte[2];
		// A value above 0xFFFF, or a negative one, yields two zero bytes.
		if (bs.length <= 2) {
			System.arraycopy(bs, 0, dest, dest.length - bs.length, bs.length);
		}
		return dest;
	}

	/**
	 * Change int to 4 bytes-array
	 * 
	 * for example, 239 will have the output 000000ef
	 * 
	 * @param i
	 * @return
	 */
	public static byte[] intToFourBytes(int i) {
		byte[] bs = intToBytes(i);
		byte[] dest = new byte[4];
		// Every int converts to at most four bytes, so this always copies.
		if (bs.length <= 4) {
			System.arraycopy(bs, 0, dest, dest.length - bs.length, bs.length);
		}
		return dest;
	}

	/**
	 * Change long to bytes
	 * 
	 * @param l
	 * @return
	 */
	public static byte[] longToBytes(long l) {
		String h = Long.toHexString(l);
		return hexToBytes(h);
	}

	/**
	 * Change long to 4 bytes-array
	 * 
	 * @param l
	 * @return
	 */
	public static byte[] longToFourBytes(long l) {
		byte[] bs = longToBytes(l);
		byte[] dest = new byte[4];
		// A value above 0xFFFFFFFF, or a negative one, yields four zero bytes.
		if (bs.length <= 4) {
			System.arraycopy(bs, 0, dest, dest.length - bs.length, bs.length);
		}
		return dest;
	}

	/**
	 * Xor 2 bytes together
	 * 
	 * @param src1
	 * @param src2
	 * @return
	 */
	public static byte[] xorBytes(byte[] src1, byte[] src2) {
		// Arrays of unequal length return null rather than throwing.
		if (src1.length != src2.length)
			return null;

		byte[] dest = new byte[src1.length];
		for (int i = 0; i < dest.length; i++) {
			dest[i] = (byte) ((src1[i] ^ src2[i]) & 0xFF);
		}

		return dest;
	}

	/**
	 * Change some hex to byte array
	 * 
	 * @param h
	 * @return
	 */
	public static byte[] hexToBytes(String h) {
		// Spaces are removed before the prefix check, so "0x 1f" gives [1f]. Only a lowercase "0x"
		// is stripped.
		if (h.contains(" "))
			h = h.replaceAll(" ", "");
		if (h.startsWith("0x"))
			h = h.substring(2);
		// pad odd-length input with a leading zero
		if ((h.length() % 2) == 1)
			h = "0" + h;
		int l = h.length() / 2;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		for (int i = 0; i < l; i++) {
			baos.write((byte) (Integer.parseInt(h.substring(i * 2, i * 2 + 2), 16) & 0xFF));
		}
		return baos.toByteArray();
	}

	/**
	 * Change ip address byte array
	 * 
	 * for example, ip address 10.0.12.41 will be changed into: 0a000c29
	 * 
	 * @param s
	 * @return
	 * @throws IOException
	 */
	public static byte[] ipToBytes(String s) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		String[] sp = s.split("\\.");
		if (sp.length != 4)
			return null;
		for (String i : sp) {
			// Each octet becomes one byte via intToBytes, e.g. 0 gives "0", then "00". An octet
			// over 255 adds extra bytes.
			int u = Integer.parseInt(i);
			baos.write(intToBytes(u));
		}
		return baos.toByteArray();
	}

	/**
	 * Change string into bytes
	 * 
	 * @param s
	 * @return
	 */
	public static byte[] stringToBytes(String s) {
		String h = StringUtils.toHex(s);
		return hexToBytes(h);
	}

	/**
	 * Change bytes to int
	 * 
	 * @param bs
	 * @return
	 */
	public static int bytesToInt(byte[] bs) {
		String h = bytesToHex(bs);
		// Only values up to 0x7FFFFFFF parse, so [80, 00, 00, 00] throws, and so does an empty
		// array.
		return new Scanner(h).nextInt(16);
	}

	/**
	 * Change bytes to long
	 * 
	 * @param bs
	 * @return
	 */
	public static long bytesToLong(byte[] bs) {
		String h = bytesToHex(bs);
		return new Scanner(h).nextLong(16);
	}

	/**
	 * Change byte array to hex
	 * 
	 * @param buf
	 * @return
	 */
	public static String bytesToHex(byte[] buf) {
		StringBuilder strbld = new StringBuilder();
		for (int i = 0; i < buf.length; i++) {
			String h = Integer.toHexString(buf[i] & 0xFF);
			// Padding keeps each byte at two digits, e.g. 0x0a gives "0a", so the output reads
			// back through hexToBytes.
			if (h.length() == 1)
				h = "0" + h;
			strbld.append(h);
		}
		return strbld.toString();
	}

	/**
	 * Computes the HMAC-SHA1 of the data with the given key, or null if that is not possible
	 * 
	 * @param src the key
	 * @param dest the data
	 * @return
	 */
	public static byte[] hmacSha1(byte[] src, byte[] dest) {
		Mac mac;
		try {
			mac = Mac.getInstance("HmacSHA1");
		}
		catch (NoSuchAlgorithmException e) {
			return null;
		}
		try {
			// A missing algorithm or a rejected key gives null rather than an exception.
			mac.init(new SecretKeySpec(src, "HmacSHA1"));
		}
		catch (InvalidKeyException e) {
			return null;
		}
		byte[] result = mac.doFinal(dest);
		return result;
	}

	/**
	 * @param bs
	 * @param start
	 * @param offset
	 * @param length
	 * @return
	 */
	public static int bytesToIntAt(byte[] bs, int start, int offset, int length) {

		byte[] buff = new byte[offset + length];

		// With offset 0 this reads length bytes from bs[start] as one big-endian number, e.g. [..,
		// 01, 00] at start 1 with length 2 gives 256.
		System.arraycopy(bs, start, buff, offset, length);

		String h = bytesToHex(buff);

		return new Scanner(h).nextInt(16);
	}

	/**
	 * Change to int and string then add . between each characters, and re-assemble them as IP string
	 * 
	 * @param bs
	 * @return
	 */
	public static String bytesToIp(byte[] bs) {
		// Change each byte into int
		byte[] tmp = new byte[1];
		System.arraycopy(bs, 0, tmp, 0, 1);
		// Each byte is read unsigned, e.g. 0xc0 gives 192. bs needs at least four bytes.
		int u1 = bytesToInt(tmp);

		System.arraycopy(bs, 1, tmp, 0, 1);
		int u2 = bytesToInt(tmp);

		System.arraycopy(bs, 2, tmp, 0, 1);
		int u3 = bytesToInt(tmp);

		System.arraycopy(bs, 3, tmp, 0, 1);
		int u4 = bytesToInt(tmp);

		return String.format("%d.%d.%d.%d", u1, u2, u3, u4);
	}

	/**
	 * Flip bytes array to re-arrange the value
	 * 
	 * @param bs
	 * @return
	 */
	public static byte[] reverseBytes(byte[] bs) {
		byte[] tmp = new byte[bs.length];

		int n = 0;
		// Returns a new array and leaves bs unchanged.
		for (int i = bs.length - 1; i >= 0; i--) {
			tmp[n++] = bs[i];
		}

		return tmp;
	}
	
}
