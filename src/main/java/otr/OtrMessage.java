package otr;

import java.io.IOException;

/**
 * A message received in an OTR conversation. MessageParser picks the class from the message text
 * and hands the whole text to parse.
 */
public interface OtrMessage
{
	void parse(String messageText) throws IOException;
}
