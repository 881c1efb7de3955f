package otr;

/**
 * Builds the OTR error message sent when an outgoing message cannot be encrypted.
 */
public class ErrorMessageBuilder
{
	public String build()
	{
		return "?OTR Error:";
	}
}
