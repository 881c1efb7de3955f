package otr;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;

import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.params.DHPublicKeyParameters;

/**
 * Builds a DH-commit message. A key pair or secret key that is not set is made by build, so a
 * commit built again from the same pair and key is the same message.
 */
public class DhCommitBuilder extends MessageBase
{
	private SecureRandom random;
	private AsymmetricCipherKeyPair keyPair;
	private byte[] secretKey;
	private byte[] encryptedGx;
	private byte[] hash;

	public DhCommitBuilder()
	{
		super((short) 3, (byte) 2);
	}

	public void setRandom(SecureRandom random)
	{
		this.random = random;
	}

	public void setKeyPair(AsymmetricCipherKeyPair keyPair)
	{
		this.keyPair = keyPair;
	}

	public void setSecretKey(byte[] secretKey)
	{
		this.secretKey = secretKey;
	}

	public void build() throws GeneralSecurityException, IOException
	{
		if (random == null)
		{
			random = new SecureRandom();
		}
		if (keyPair == null)
		{
			keyPair = DhKeyBuilder.generateKeyPair(random);
		}
		if (secretKey == null)
		{
			secretKey = new byte[16];
			random.nextBytes(secretKey);
		}

		ByteArrayOutputStream gxMpi = new ByteArrayOutputStream();
		DataWriter.writeBigInteger(((DHPublicKeyParameters) keyPair.getPublic()).getY(), gxMpi);
		hash = MessageDigest.getInstance("SHA-256").digest(gxMpi.toByteArray());
		encryptedGx = DhCommitMessage.aesCtr(Cipher.ENCRYPT_MODE, secretKey, gxMpi.toByteArray());
	}

	public byte[] getSecretKey()
	{
		return secretKey;
	}

	public AsymmetricCipherKeyPair getKeyPair()
	{
		return keyPair;
	}

	/**
	 * The SHA-256 hash of g^x, as sent in the message.
	 */
	public byte[] getHash()
	{
		return hash;
	}

	public String encode() throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeHeader(out);
		DataWriter.writeData(encryptedGx, out);
		DataWriter.writeData(hash, out);
		return toMessageText(out.toByteArray());
	}
}
