package otr;

import java.math.BigInteger;

/**
 * Provides utility methods for working with BigIntegers.
 */
public class BigIntegers {

	/**
	 * Create a BigInteger from big endian byte data,
	 * with special attention paid to successfully
	 * representing zero values.
	 */
	public static BigInteger fromUnsignedBytes(byte[] byteData) {
		BigInteger result;
		if (byteData == null || byteData.length == 0) {
			result = BigInteger.ZERO;
		} else {
            if ((byteData[0] & 0x80) == 0x80) {
                byte[] copy = new byte[byteData.length + 1];
                System.arraycopy(byteData, 0, copy, 1, byteData.length);
                byteData = copy;
            }
            result = new BigInteger(byteData);
		}
		return result;
	}
	
	
	
}
