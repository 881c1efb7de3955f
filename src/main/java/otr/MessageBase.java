package otr;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import org.spongycastle.util.encoders.Base64;

/**
 * Base of the encoded OTR messages ("?OTR:" + base64 + "."): their bytes start with the protocol
 * version (short) and the message type (byte).
 */
public abstract class MessageBase
{
	/** The Diffie-Hellman group of OTR: the 1536-bit MODP group of RFC 3526. */
	public static final BigInteger DH_PRIME = new BigInteger(
			"FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD1"
			+ "29024E088A67CC74020BBEA63B139B22514A08798E3404DD"
			+ "EF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245"
			+ "E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7ED"
			+ "EE386BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3D"
			+ "C2007CB8A163BF0598DA48361C55D39A69163FA8FD24CF5F"
			+ "83655D23DCA3AD961C62F356208552BB9ED529077096966D"
			+ "670C354E4ABC9804F1746C08CA237327FFFFFFFFFFFFFFFF", 16);
	public static final BigInteger DH_GENERATOR = BigInteger.valueOf(2);

	private final short version;
	private final byte type;

	protected MessageBase(short version, byte type)
	{
		this.version = version;
		this.type = type;
	}

	protected void writeHeader(OutputStream out) throws IOException
	{
		out.write((version >> 8) & 0xff);
		out.write(version & 0xff);
		out.write(type);
	}

	/**
	 * Read the version and type, and refuse a message of another version or type.
	 */
	protected void readHeader(InputStream in) throws IOException
	{
		short readVersion = (short) ((DataReader.readByte(in) & 0xff) << 8 | (DataReader.readByte(in) & 0xff));
		byte readType = DataReader.readByte(in);
		if (readVersion != version || readType != type)
		{
			throw new IOException("Unexpected message version " + readVersion + " or type " + readType);
		}
	}

	protected void verifyMac(byte[] received, byte[] computed) throws GeneralSecurityException
	{
		if (!MessageDigest.isEqual(received, computed))
		{
			throw new GeneralSecurityException("MAC does not match");
		}
	}

	/**
	 * Wrap the bytes of a message into its text form.
	 */
	protected static String toMessageText(byte[] bytes)
	{
		return "?OTR:" + Base64.toBase64String(bytes) + ".";
	}

	/**
	 * Unwrap the bytes of a message from its text form.
	 */
	protected static byte[] fromMessageText(String messageText) throws IOException
	{
		int end = messageText.indexOf('.', 5);
		if (!messageText.startsWith("?OTR:") || end < 0)
		{
			throw new IOException("Not an encoded OTR message");
		}
		try
		{
			return Base64.decode(messageText.substring(5, end));
		}
		catch (RuntimeException e)
		{
			throw new IOException("Bad base64 in OTR message");
		}
	}
}
