package otr;

/**
 * Thrown when an OTR message cannot be read, built or handled.
 */
public class OtrException extends Exception
{
	public OtrException(Throwable cause)
	{
		super(cause);
	}
}
