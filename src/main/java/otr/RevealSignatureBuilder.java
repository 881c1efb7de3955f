package otr;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Builds a reveal-signature message: the DH commit's key r, then the signed part.
 */
public class RevealSignatureBuilder extends SignatureBuilder
{
	private byte[] secretKey;

	public RevealSignatureBuilder()
	{
		super((byte) 0x11, true);
	}

	public void setSecretKey(byte[] secretKey)
	{
		this.secretKey = secretKey;
	}

	protected void writeRevealedKey(OutputStream out) throws IOException
	{
		DataWriter.writeData(secretKey, out);
	}
}
