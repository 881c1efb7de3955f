package otr;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * The third message of the AKE: the key r that opens the DH commit, and the sender's signed part.
 */
public class RevealSignatureMessage extends AkeSignatureMessage
{
	private byte[] revealedKey;

	public RevealSignatureMessage()
	{
		super((byte) 0x11, true);
	}

	public void parse(String messageText) throws IOException
	{
		ByteArrayInputStream in = new ByteArrayInputStream(fromMessageText(messageText));
		readHeader(in);
		revealedKey = DataReader.readData(in);
		readSignature(in);
	}

	public byte[] getRevealedKey()
	{
		return revealedKey;
	}
}
