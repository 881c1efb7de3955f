package otr;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * The last message of the AKE: the signed part of the side that received the DH commit.
 */
public class SignatureMessage extends AkeSignatureMessage
{
	public SignatureMessage()
	{
		super((byte) 0x12, false);
	}

	public void parse(String messageText) throws IOException
	{
		ByteArrayInputStream in = new ByteArrayInputStream(fromMessageText(messageText));
		readHeader(in);
		readSignature(in);
	}
}
