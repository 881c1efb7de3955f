package otr;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * Writes the big-endian OTR data types that DataReader reads.
 */
public class DataWriter
{
	public static void writeByte(byte b, OutputStream out) throws IOException
	{
		out.write(b);
	}

	public static void writeInt(int i, OutputStream out) throws IOException
	{
		out.write((i >>> 24) & 0xff);
		out.write((i >>> 16) & 0xff);
		out.write((i >>> 8) & 0xff);
		out.write(i & 0xff);
	}

	public static void writeLong(long l, OutputStream out) throws IOException
	{
		writeInt((int) (l >>> 32), out);
		writeInt((int) l, out);
	}

	/**
	 * Write an MPI: a 4 byte length and the unsigned big-endian value, without leading zeros.
	 */
	public static void writeBigInteger(BigInteger value, OutputStream out) throws IOException
	{
		byte[] bytes = value.toByteArray();
		int start = 0;
		while (start < bytes.length && bytes[start] == 0)
		{
			start++;
		}
		writeInt(bytes.length - start, out);
		out.write(bytes, start, bytes.length - start);
	}

	/**
	 * Write DATA: a 4 byte length and the bytes.
	 */
	public static void writeData(byte[] data, OutputStream out) throws IOException
	{
		writeInt(data.length, out);
		out.write(data);
	}

	/**
	 * Write the bytes with no length.
	 */
	public static void writeRaw(byte[] data, OutputStream out) throws IOException
	{
		out.write(data);
	}
}
