package otr;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * Reads the big-endian OTR data types. Running out of input throws EOFException.
 */
public class DataReader
{
	/** Length of a MAC in a data message (HMAC-SHA1). */
	private static final int MAC_LENGTH = 20;
	/** Length of the top half of a data message's counter. */
	private static final int CTR_LENGTH = 8;

	public static byte readByte(InputStream in) throws IOException
	{
		int b = in.read();
		if (b < 0)
		{
			throw new EOFException();
		}
		return (byte) b;
	}

	public static int readInt(InputStream in) throws IOException
	{
		byte[] b = readFully(in, 4);
		return (b[0] & 0xff) << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8 | (b[3] & 0xff);
	}

	/**
	 * Read an MPI: a 4 byte length and the unsigned big-endian value.
	 */
	public static BigInteger readBigInteger(InputStream in) throws IOException
	{
		return BigIntegers.fromUnsignedBytes(readData(in));
	}

	/**
	 * Read the 8 byte counter (CTR) of a data message.
	 */
	public static byte[] readBytes(InputStream in) throws IOException
	{
		return readFully(in, CTR_LENGTH);
	}

	/**
	 * Read DATA: a 4 byte length and that many bytes.
	 */
	public static byte[] readData(InputStream in) throws IOException
	{
		int length = readInt(in);
		if (length < 0 || length > in.available())
		{
			throw new EOFException("Data length " + length + " exceeds the message");
		}
		return readFully(in, length);
	}

	public static byte[] readMac(InputStream in) throws IOException
	{
		return readFully(in, MAC_LENGTH);
	}

	private static byte[] readFully(InputStream in, int length) throws IOException
	{
		byte[] result = new byte[length];
		int read = 0;
		while (read < length)
		{
			int n = in.read(result, read, length - read);
			if (n < 0)
			{
				throw new EOFException();
			}
			read += n;
		}
		return result;
	}
}
