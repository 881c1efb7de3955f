package otr;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;

/**
 * The second message of the AKE: the sender's DH public value g^y.
 */
public class DhKeyMessage extends MessageBase implements OtrMessage
{
	private BigInteger dhPublicKey;

	public DhKeyMessage()
	{
		super((short) 3, (byte) 0x0A);
	}

	public void parse(String messageText) throws IOException
	{
		ByteArrayInputStream in = new ByteArrayInputStream(fromMessageText(messageText));
		readHeader(in);
		dhPublicKey = DataReader.readBigInteger(in);
	}

	public BigInteger getDhPublicKey()
	{
		return dhPublicKey;
	}
}
