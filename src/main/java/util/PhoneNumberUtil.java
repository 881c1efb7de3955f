package util;

/**
 * Mobile Phone Number util reformats phone numbers to E.164 format. It uses SMS sender country code as a phone number
 * default country region.
 */
public class PhoneNumberUtil {

	/**
	 *
	 * Reformats phone number to E.164 format.
	 *
	 * @param countryCode sms sender country code
	 * @param phoneNumber to reformat
	 *
	 * @return reformated number
	 */
	public static String formatPhoneNumber(final int countryCode, final String phoneNumber) {
		// Only country codes 1 to 9999 are accepted.
		if ((countryCode < 1) || (countryCode> 9999)) {
			throw new IllegalArgumentException("PhoneNumberUtil::formatPhoneNumber");
		}
		if (phoneNumber == null) {
			throw new NullPointerException("PhoneNumberUtil::formatPhoneNumber");
		}

		// The '+' is checked before stripping, and the result never contains it.
		boolean international = phoneNumber.startsWith("+");
		// Spaces and punctuation are dropped and the first ASCII letter ends the number: "(020)
		// 7946 x12" gives "0207946".
		String ret = digitsOnly(phoneNumber); // keep digits, stop at the first letter

		if (!international) {
			// Validate the prefix.
			if (countryCode == 1) {
				// international access prefix 011: the rest is returned as it is
				if (ret.startsWith("011")) {
					// For code 1, "011 44 20..." returns "4420...", with no check on the rest.
					return ret.substring(3);
				}
			} else {
				// international access prefix 00: the rest is returned as it is
				if (ret.startsWith("00")) {
					return ret.substring(2);
				}
			}

			// A trunk zero is replaced: code 44 and "07700..." give "447700...". A local number
			// already beginning with the code's digits is left as is.
			if (ret.startsWith("0")) {
				ret = countryCode + ret.substring(1);
			} else if (!ret.startsWith(String.valueOf(countryCode))) {
				// if country code is not prepended
				ret = countryCode + ret;
			}
		}

		return ret;
	}

	private static String digitsOnly(final String msisdn) {
		final StringBuffer out = new StringBuffer();
		for (int i = 0, length = msisdn.length(); i<length; i++) {
			final char c = msisdn.charAt(i);
			if ((c >= '0') && (c <= '9')) {
				out.append(c);
			} else if (((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z'))) {
				break;
			}
		}
		return out.toString();
	}

	public static boolean isValidMobile(final int countryCode, final String phoneNumber) {
		final String number = formatPhoneNumber(countryCode, phoneNumber);
		boolean ret;

		// Lengths are counted in digits after formatting; at least 10 makes the charAt calls below
		// in range.
		if ((number.length() >= 10) && (number.length() <= 15)) {
			if (number.startsWith("62")) {
				if (number.charAt(2) == '8') {
					ret = true;
				} else {
					ret = false;
				}
			} else if (number.startsWith("44")) {
				final char c = number.charAt(2);
				final char c2 = number.charAt(3);
				// For "44", the third digit must be 7 and the fourth neither 0 nor 6.
				if ((c == '7') && (c2 != '0') && (c2 != '6')) {
					ret = true;
				} else {
					ret = false;
				}
			} else {
				ret = true;
			}
		} else {
			ret = false;
		}

		return ret;
	}
}
