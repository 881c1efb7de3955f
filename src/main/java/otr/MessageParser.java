/*
 * Turns an incoming string into an OtrMessage by its prefix: error text, a known '?OTR:' type tag,
 * a query, or otherwise plain text. It then calls parse on the chosen object. The tag-to-class map
 * is built on the first call and kept in a static field shared by all parsers.
 */
package otr;

import java.io.IOException;
import java.util.HashMap;

import org.spongycastle.util.encoders.Base64;

public class MessageParser
{
	private static HashMap typeMap;

	public OtrMessage parse(String msg) throws OtrException
	{
		OtrMessage message = null;

		if (typeMap == null)
		{
			typeMap = buildTypeMap();
		}

		// Checked before the general '?OTR' prefix, which error text also matches.
		if (msg.startsWith("?OTR Error:"))
		{
			message = new ErrorMessage();
		}
		else if (msg.startsWith("?OTR"))
		{
			// The first 9 characters are '?OTR:' plus the 4 base64 characters of the 3-byte
			// version and type; strings shorter than 9 characters are looked up whole.
			Class type = (Class) typeMap.get(msg.substring(0, Math.min(9, msg.length())));
			if (type != null)
			{
				try
				{
					// A failed instantiation leaves message null, so the string is parsed as plain
					// text below.
					message = (OtrMessage) type.newInstance();
				}
				catch (InstantiationException ignored)
				{
				}
				catch (IllegalAccessException ignored)
				{
				}
			}
			else
			{
				// Any other '?OTR' string is tried as a query; if that returns null, the string
				// falls through to plain text.
				message = QueryMessage.parseQuery(msg);
			}
		}

		if (message == null)
		{
			message = new WhitespaceTagParser();
		}

		try
		{
			message.parse(msg);
		}
		catch (IOException e)
		{
			throw new OtrException(e);
		}

		return message;
	}

	private HashMap buildTypeMap()
	{
		HashMap map = new HashMap();
		map.put(typeTag((short) 3, (byte) 3), DataMessage.class);
		map.put(typeTag((short) 3, (byte) 2), DhCommitMessage.class);
		map.put(typeTag((short) 3, (byte) 0x0A), DhKeyMessage.class);
		map.put(typeTag((short) 3, (byte) 0x11), RevealSignatureMessage.class);
		map.put(typeTag((short) 3, (byte) 0x12), SignatureMessage.class);
		return map;
	}

	// Message prefix: "?OTR:" followed by the base64 of the protocol version and the message type
	private String typeTag(short version, byte type)
	{
		// Version is written high byte first; for example, version 3 with type 2 gives bytes 00 03
		// 02.
		byte[] buf = new byte[3];
		buf[0] = (byte) ((version >> 8) & 0xff);
		buf[1] = (byte) (version & 0xff);
		buf[2] = type;

		return "?OTR:" + Base64.toBase64String(buf);
	}
}
