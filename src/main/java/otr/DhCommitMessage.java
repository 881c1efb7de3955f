package otr;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The first message of the AKE: the sender's DH public value g^x, AES-CTR encrypted with a key r
 * that the reveal-signature message discloses later, and the SHA-256 hash of g^x.
 */
public class DhCommitMessage extends MessageBase implements OtrMessage
{
	private byte[] encryptedGx;
	private byte[] gxHash;

	public DhCommitMessage()
	{
		super((short) 3, (byte) 2);
	}

	public void parse(String messageText) throws IOException
	{
		ByteArrayInputStream in = new ByteArrayInputStream(fromMessageText(messageText));
		readHeader(in);
		encryptedGx = DataReader.readData(in);
		gxHash = DataReader.readData(in);
	}

	public byte[] getEncryptedGx()
	{
		return encryptedGx;
	}

	public void setEncryptedGx(byte[] encryptedGx)
	{
		this.encryptedGx = encryptedGx;
	}

	public byte[] getGxHash()
	{
		return gxHash;
	}

	public void setGxHash(byte[] gxHash)
	{
		this.gxHash = gxHash;
	}

	/**
	 * Decrypt g^x with the revealed key r and check it against the committed hash.
	 */
	public BigInteger decryptGx(byte[] r) throws GeneralSecurityException, IOException
	{
		byte[] gxMpi = aesCtr(Cipher.DECRYPT_MODE, r, encryptedGx);
		if (gxHash == null || !MessageDigest.isEqual(gxHash, MessageDigest.getInstance("SHA-256").digest(gxMpi)))
		{
			throw new GeneralSecurityException("DH commit hash does not match");
		}
		return DataReader.readBigInteger(new ByteArrayInputStream(gxMpi));
	}

	/**
	 * AES-128 in counter mode with the counter starting at zero, as the AKE uses it.
	 */
	static byte[] aesCtr(int mode, byte[] key, byte[] data) throws GeneralSecurityException
	{
		Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
		return cipher.doFinal(data);
	}
}
