package otr;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.generators.DHKeyPairGenerator;
import org.spongycastle.crypto.params.DHKeyGenerationParameters;
import org.spongycastle.crypto.params.DHParameters;
import org.spongycastle.crypto.params.DHPublicKeyParameters;

/**
 * Builds a DH-key message; build makes a key pair unless one is set.
 */
public class DhKeyBuilder extends MessageBase
{
	private SecureRandom random;
	private AsymmetricCipherKeyPair keyPair;

	public DhKeyBuilder()
	{
		super((short) 3, (byte) 0x0A);
	}

	public void setRandom(SecureRandom random)
	{
		this.random = random;
	}

	public void setKeyPair(AsymmetricCipherKeyPair keyPair)
	{
		this.keyPair = keyPair;
	}

	public void build()
	{
		if (keyPair == null)
		{
			keyPair = generateKeyPair(random != null ? random : new SecureRandom());
		}
	}

	public AsymmetricCipherKeyPair getKeyPair()
	{
		return keyPair;
	}

	public String encode() throws OtrException
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			writeHeader(out);
			DataWriter.writeBigInteger(((DHPublicKeyParameters) keyPair.getPublic()).getY(), out);
			return toMessageText(out.toByteArray());
		}
		catch (IOException e)
		{
			throw new OtrException(e);
		}
	}

	static AsymmetricCipherKeyPair generateKeyPair(SecureRandom random)
	{
		DHKeyPairGenerator generator = new DHKeyPairGenerator();
		generator.init(new DHKeyGenerationParameters(random, new DHParameters(DH_PRIME, DH_GENERATOR)));
		return generator.generateKeyPair();
	}
}
