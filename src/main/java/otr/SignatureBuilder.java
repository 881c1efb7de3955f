package otr;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;

import org.spongycastle.crypto.AsymmetricCipherKeyPair;

/**
 * Builds a signature message: our long-term public key, DH key id and signature, encrypted and
 * MACed with keys from the DH secret.
 */
public class SignatureBuilder extends MessageBase
{
	private final boolean reveal;
	private KeyPair longTermKeyPair;
	private AsymmetricCipherKeyPair keyPair;
	private int keyId;
	private BigInteger theirDhPublic;

	public SignatureBuilder()
	{
		this((byte) 0x12, false);
	}

	protected SignatureBuilder(byte type, boolean reveal)
	{
		super((short) 3, type);
		this.reveal = reveal;
	}

	public void setLongTermKeyPair(KeyPair longTermKeyPair)
	{
		this.longTermKeyPair = longTermKeyPair;
	}

	public void setKeyPair(AsymmetricCipherKeyPair keyPair, int keyId)
	{
		this.keyPair = keyPair;
		this.keyId = keyId;
	}

	public void setTheirDhPublic(BigInteger theirDhPublic)
	{
		this.theirDhPublic = theirDhPublic;
	}

	public String encode() throws OtrException
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			writeHeader(out);
			writeRevealedKey(out);

			AkeKeys keys = new AkeKeys(keyPair, theirDhPublic, reveal);
			byte[] encrypted = keys.seal(longTermKeyPair, keyId);
			DataWriter.writeData(encrypted, out);
			DataWriter.writeRaw(keys.mac(encrypted), out);
			return toMessageText(out.toByteArray());
		}
		catch (Exception e)
		{
			throw new OtrException(e);
		}
	}

	/**
	 * Write what comes between the header and the signed part; the signature message has nothing.
	 */
	protected void writeRevealedKey(OutputStream out) throws IOException
	{
	}
}
