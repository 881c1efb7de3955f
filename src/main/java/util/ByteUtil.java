package util;

/**
 * Helpers for big-endian integers in byte arrays, unsigned byte comparison and hex parsing.
 */
public class ByteUtil {

	private static final char[] hexDigits = new char[] { '0', '1', '2', '3',
			'4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * Find the index of the first occurrence of needle in haystack. 
	 * If the first occurrence is found, then the index of the first byte is returned. 
	 * If needle is larger than haystack, or no occurrence is found, then -1 is returned.
	 *
	 * @param haystack array of bytes to be searched in
	 * @param needle array of bytes being searched for
	 * @return index to the first occurrence of needle, or -1 if not found
	 */
	public static int indexOfBytes(final byte[] haystack, final byte[] needle) {

		if ((null == haystack) || (null == needle)) {
			throw new IllegalArgumentException();
		}

		final int limit = haystack.length; // length of haystack
		final int size = needle.length; // size of the needle (number of bytes for which to search)

		// An empty needle returns -1, not 0.
		if ((limit == 0) || (size == 0) || (size > limit)) {
			return -1;
		}

		// haystack: 00 01 02 03 04 05 06 07 08 09 0A needle: 03 04 05 06 07 08
		// haystack length = 11
		// needle length = 6
		// lastCheck = 11 - 6 + 1 = 6
		//
		// <test string>
		// Y Y Y Y Y Y - max search
		// 00 01 02 03 04 05 06 07 08 09 0A
		// <needle>
		// 03 04 05 06 07 08

		final int searchLimit = (limit - size) + 1; // limit of alignment needed
		// to check for match of linear sequence

		for (int i = 0; i < searchLimit; ++i) {
			// len reaches size only if the inner loop ran to the end without a mismatch.
			int len = 0; // index ever increasing to tell when match entire length
			for (int j = 0; j < size; ++j, ++len) {
				if (haystack[i + j] != needle[j]) {
					break;
				}
			}

			// check if match of entire length (needle.length) of needle in haystack
			if (len == size) {
				return i;
			}
		}

		// needle not found in haystack
		return -1;
	}

	public static byte[] hexToBytes(String str) throws NumberFormatException {
		// An odd-length string gets a '0' before its last digit: "abc" becomes "ab0c", giving the
		// bytes 0xab and 0x0c. A null string throws NullPointerException.
		if ((str.length() % 2) == 1) {
			str = str.substring(0, str.length() - 1) + "0"
					+ str.charAt(str.length() - 1);
		}
		final byte[] data = new byte[str.length() >> 1];
		for (int i = 0; i < data.length; ++i) {
			final int index = i << 1;
			String number = str.substring(index, index + 2);
			// Each two-character pair is parsed alone; a non-hex character throws
			// NumberFormatException.
			data[i] = parseByte(number, 16);
		}
		return data;
	}

	/**
	 * Parses the string argument as an integer in the given radix. The value
	 * represented by the string must be in the range 0 to 255 inclusive.
	 * 
	 * @param str -
	 *          a String containing the integer representation.
	 * @param radix -
	 *          the radix used while parsing.
	 * @return the parsed value as a byte.
	 */
	public static byte parseByte(final String str, final int radix)
			throws NumberFormatException {
		// integer range check
		final int val = Integer.parseInt(str, radix);
		// Rejects signed input such as "-1"; values from 128 to 255 wrap to negative bytes, e.g.
		// "ff" gives -1.
		if (val < 0 || val > 255) {
			throw new NumberFormatException(
					"String value outside range of unsigned byte (0, 225).");
		}
		return (byte) val;
	}

	public static void writeShort(final short v, final byte[] dest, int offset) {
		if (dest == null) {
			throw new NullPointerException("ByteUtil::writeShort - dest");
		}
		// Two bytes must fit: valid offsets run from 0 to dest.length - 2, so an array shorter
		// than two rejects every offset.
		if ((offset < 0) || (offset > (dest.length - 2))) {
			throw new ArrayIndexOutOfBoundsException("ByteUtil::writeShort");
		}
		// Big-endian: 0x1234 is stored as 0x12 then 0x34.
		dest[offset + 1] = (byte) (v & 0xff);
		dest[offset] = (byte) ((v >> 8) & 0xff);
	}

	public static short readShort(final byte[] src, final int offset) {
		if (src == null) {
			throw new NullPointerException("ByteUtil::readShort - src");
		}
		if ((offset < 0) || (offset > (src.length - 2))) {
			throw new ArrayIndexOutOfBoundsException("ByteUtil::readShort");
		}
		// Masking with 0xff stops sign extension: bytes 0xff, 0x01 give 0xff01, which the short
		// cast turns into -255.
		return (short) (((((short) src[offset]) & 0xff) << 8) | (((short) src[offset + 1]) & 0xff));
	}

	public static void writeInt(final int v, final byte[] dest, final int offset) {
		if (dest == null) {
			throw new NullPointerException("ByteUtil::writeInt - dest");
		}
		if ((offset < 0) || (offset > (dest.length - 4))) {
			throw new ArrayIndexOutOfBoundsException("ByteUtil::writeInt");
		}
		// Big-endian: 0x01020304 is stored as 01, 02, 03, 04; readInt reverses this.
		dest[offset + 3] = (byte) (v & 0xff);
		dest[offset + 2] = (byte) ((v >> 8) & 0xff);
		dest[offset + 1] = (byte) ((v >> 16) & 0xff);
		dest[offset] = (byte) ((v >> 24) & 0xff);
	}

	public static int readInt(final byte[] src, final int offset) {
		if (src == null) {
			throw new NullPointerException("ByteUtil::readInt - src");
		}
		if ((offset < 0) || (offset > (src.length - 4))) {
			throw new ArrayIndexOutOfBoundsException("ByteUtil::readInt");
		}
		// Each byte is masked before being shifted in, so a negative byte does not spread ones
		// over the higher bits.
		return (((((src[offset]) & 0xff) << 8 | (src[offset + 1]) & 0xff) << 8 | (src[offset + 2]) & 0xff) << 8)
				| (src[offset + 3]) & 0xff;
	}

	public static void writeLong(final long v, final byte[] dest, final int offset) {
		if (dest == null) {
			throw new NullPointerException("ByteUtil::writeLong - dest");
		}
		if ((offset < 0) || (offset > (dest.length - 8))) {
			throw new ArrayIndexOutOfBoundsException("ByteUtil::writeLong");
		}
		// The shift keeps the sign bit, but masking with 0xff leaves one byte, so negative values
		// round-trip through readLong.
		dest[offset + 7] = (byte) (v & 0xff);
		dest[offset + 6] = (byte) ((v >> 8) & 0xff);
		dest[offset + 5] = (byte) ((v >> 16) & 0xff);
		dest[offset + 4] = (byte) ((v >> 24) & 0xff);
		dest[offset + 3] = (byte) ((v >> 32) & 0xff);
		dest[offset + 2] = (byte) ((v >> 40) & 0xff);
		dest[offset + 1] = (byte) ((v >> 48) & 0xff);
		dest[offset] = (byte) ((v >> 56) & 0xff);
	}

	public static long readLong(final byte[] src, final int offset) {
		if (src == null) {
			throw new NullPointerException("ByteUtil::readLong - src");
		}
		if ((offset < 0) || (offset > (src.length - 8))) {
			throw new ArrayIndexOutOfBoundsException("ByteUtil::readLong");
		}
		// The cast to long comes first, so later shifts run in 64 bits; in int arithmetic the top
		// four bytes would be lost.
		return (((((((long) (src[offset] & 0xff) << 8 | src[offset + 1] & 0xff) << 8 | src[offset + 2] & 0xff) << 8
				| src[offset + 3] & 0xff) << 8 | src[offset + 4] & 0xff) << 8 | src[offset + 5] & 0xff) << 8
				| src[offset + 6] & 0xff) << 8 | src[offset + 7] & 0xff;
	}

	public static int compareBytes(final byte[] lhs, final byte[] rhs) {
		if (lhs == null) {
			throw new NullPointerException("ByteUtil::compare - lhs");
		}
		if (rhs == null) {
			throw new NullPointerException("ByteUtil::compare - rhs");
		}
		// Unsigned lexicographic order: {0x80} sorts after {0x7f}, and {1, 2} sorts before {1, 2,
		// 3}.
		final int len = Math.min(lhs.length, rhs.length);
		for (int i = 0; i < len; ++i) {
			// bytes above 127 are treated as negative integers
			// each negative byte is declared as positive by the below transformation
			// resulting byte evaluates as a value between 0 and 255
			final int lval = lhs[i] & 0xff;
			final int rval = rhs[i] & 0xff;
			if (lval < rval) {
				return -1;
			} else if (lval > rval) {
				return 1;
			}
		}
		// all common bytes are equal: the shorter array is the lesser one
		return (lhs.length < rhs.length ? -1 : (lhs.length > rhs.length ? 1 : 0));
	}

	/**
	 * An empty prefix always matches, a prefix longer than buf never does, and a null argument
	 * throws NullPointerException.
	 */
	public static boolean hasPrefix(final byte[] buf, final byte[] prefix) {
		/*
		 * in general, this method can be used to see if the byte sequence in prefix
		 * matches the first prefix.length bytes in buf.
		 */
		boolean ret = false;
		if ((prefix.length) <= (buf.length)) {
			int i = 0;
			for (; i < (prefix.length); ++i) {
				if (buf[i] != prefix[i]) {
					break;
				}
			}
			if (i == (prefix.length)) {
				ret = true;
			}
		}
		return ret;
	}

	public static byte[] copyInto(final byte[] dest, int start, final int len,
			final byte[] src) {
		// Copies src[0..len-1] to dest[start..start+len-1] with no bounds check; len of zero or
		// less copies nothing.
		for (int i = 0, stop = start + len; start < stop; ++i, ++start) {
			dest[start] = src[i];
		}
		return dest;
	}

}
